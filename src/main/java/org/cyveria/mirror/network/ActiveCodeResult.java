package org.cyveria.mirror.network;

/**
 * An activation answer: the signed licence string.
 */
public class ActiveCodeResult extends BaseJsonResult {

    private static final long serialVersionUID = 1L;

    private String data;

    public String getData() {
        return data;
    }
}
