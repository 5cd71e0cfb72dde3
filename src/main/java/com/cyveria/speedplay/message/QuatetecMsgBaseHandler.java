package com.cyveria.speedplay.message;

import org.cyveria.mirror.message.MsgBaseHandler;

/**
 * The UI's message handler: MsgBaseHandler's rules, registered with QuatetecMsgHandlerCenter.
 */
public abstract class QuatetecMsgBaseHandler extends MsgBaseHandler {
}
