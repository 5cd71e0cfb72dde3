package org.cyveria.mirror.network;

import java.io.Serializable;

/**
 * The server's JSON answer: a status and its message; subclasses add their data.
 */
public class BaseJsonResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private int status;
    private String message;

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [status=" + status + ", message=" + message + "]";
    }
}
