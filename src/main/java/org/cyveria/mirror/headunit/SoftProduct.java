package org.cyveria.mirror.headunit;

import java.io.Serializable;

/**
 * One product of the server's product list.
 */
public class SoftProduct implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    public String getCode() {
        return code;
    }

}
