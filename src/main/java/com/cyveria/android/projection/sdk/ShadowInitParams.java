package com.cyveria.android.projection.sdk;

import java.io.Serializable;

/**
 * How the projection starts: type 0 is the head unit (car side), any other the phone side.
 */
public class ShadowInitParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;

    public ShadowInitParams() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
