package com.ixdelin.scrcpy;

/**
 * The display asked for does not exist; carries the ids that do.
 */
public class InvalidDisplayIdException extends RuntimeException {

    private final int displayId;
    private final int[] availableDisplayIds;

    public InvalidDisplayIdException(int displayId, int[] availableDisplayIds) {
        super("There is no display having id " + displayId);
        this.displayId = displayId;
        this.availableDisplayIds = availableDisplayIds;
    }

}
