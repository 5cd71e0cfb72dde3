package org.cyveria.mirror.network;

import java.io.Serializable;

/**
 * The companion server's answer on this device: is_reg is 1 when it is registered.
 */
public class FennoraActivatedResult extends BaseJsonResult {

    private static final long serialVersionUID = 1L;

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {

        private static final long serialVersionUID = 1L;

        private int is_reg;

        public int getIs_reg() {
            return is_reg;
        }
    }
}
