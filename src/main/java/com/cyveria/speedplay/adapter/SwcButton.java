/*
 * Plain Serializable record for one button entry: resource ids for its image and label, a key
 * code, an action code and a studied flag, each with a getter and setter.
 */
package com.cyveria.speedplay.adapter;

import java.io.Serializable;

public class SwcButton implements Serializable {

    /**
     * A fixed id keeps stored or passed instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Android resource ids, resolved by whoever shows the entry; zero until set.
     */
    private int resImgId;
    
    private int resTextId;
    
    private int keyCode;
    
    private int actionCode;
    
    private boolean studied;

    public int getResImgId() {
        return resImgId;
    }

    public void setResImgId(int resImgId) {
        this.resImgId = resImgId;
    }

    public int getResTextId() {
        return resTextId;
    }

    public void setResTextId(int resTextId) {
        this.resTextId = resTextId;
    }

    public boolean isStudied() {
        return studied;
    }

    public void setStudied(boolean studied) {
        this.studied = studied;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }
    
    
}
