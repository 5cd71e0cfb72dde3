package org.cyveria.mirror.network;

import java.io.Serializable;

/**
 * The form-post answer: a state (1 success, 0 error, other token overdue) and its error message.
 */
public class BaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private int state;
    private String errMsg;

    public int getState() {
        return state;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
