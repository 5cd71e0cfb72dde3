/*
 * Result type for undo-activation requests, adding nothing to BaseJsonResult.
 */
package org.cyveria.mirror.network;

public class UndoActivationResult extends BaseJsonResult{

    private static final long serialVersionUID = 1L;
}
