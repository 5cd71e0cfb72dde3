/*
 * Keeps one process-wide list of message handlers and fans message codes out to them. A message
 * reaches only registered handlers whose isAdded returns true for its code, and each one gets its
 * own Message, posted with an optional delay. Handlers must be registered before dispatch.
 * removeMessages cancels pending messages using the same filter.
 */
package org.cyveria.mirror.message;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class MsgHandlerCenter {

	/**
	 * Static and shared by all callers; insertion order is delivery order, and
	 * registerMessageHandler keeps entries unique.
	 */
	private static final List<MsgBaseHandler> mHandlerList = new ArrayList<MsgBaseHandler>();

	public static void registerMessageHandler(MsgBaseHandler handler) {
		// Null and already-present handlers are ignored, so registering twice still yields one
		// delivery per message.
		if (handler == null || mHandlerList.contains(handler)) {
			return;
		}
		mHandlerList.add(handler);
	}

	public static void unRegisterMessageHandler(MsgBaseHandler handler) {
		if (handler == null || !mHandlerList.contains(handler)) {
			return;
		}
		mHandlerList.remove(handler);
	}

	public static void unRegisterAllMessageHandler() {
		mHandlerList.clear();
	}

	public static void dispatchMessageDelay(int msg, int arg1, int arg2,
			Object obj, int delayTime) {
		if (null == mHandlerList || mHandlerList.isEmpty()) {
			return;
		}
		for (int i = 0; i < mHandlerList.size(); ++i) {
			MsgBaseHandler handler = mHandlerList.get(i);
			// Each handler needs a fresh Message because an Android Message can be queued only
			// once; a delayTime of 0 posts it at once.
			if (handler != null && handler.isAdded(msg)) {
				handler.sendMessageDelayed(
						Message.obtain(handler, msg, arg1, arg2, obj),
						delayTime);
			}
		}
	}

	/**
	 * These overloads fill unset arguments with -1 for arg1 and arg2, null for obj, and 0 for the
	 * delay.
	 */
	public static void dispatchMessageDelay(int msg, int delayTime) {
		dispatchMessageDelay(msg, -1, -1, null, delayTime);
	}

	public static void dispatchMessage(int msg, int arg1, int arg2, Object obj) {
		dispatchMessageDelay(msg, arg1, arg2, obj, 0);
	}

	public static void dispatchMessage(int msg) {
		dispatchMessage(msg, -1, -1, null);
	}

	public static void dispatchMessage(int msg, Object obj) {
		dispatchMessage(msg, -1, -1, obj);
	}

	public static void removeMessages(int msg) {
		if (null == mHandlerList || mHandlerList.isEmpty()) {
			return;
		}
		for (int i = 0; i < mHandlerList.size(); ++i) {
			MsgBaseHandler handler = mHandlerList.get(i);
			if (handler != null && handler.isAdded(msg)) {
				handler.removeMessages(msg);
			}

		}
	}
}
