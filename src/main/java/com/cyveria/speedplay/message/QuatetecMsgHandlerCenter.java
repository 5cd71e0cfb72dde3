/*
 * Keeps one process-wide list of QuatetecMsgBaseHandler objects and fans messages out to them by
 * what code. Handlers join through registerMessageHandler and leave through the unregister
 * methods. Every dispatch overload funnels into dispatchMessageDelay, which gives each registered
 * handler that reports isAdded(what) its own Message and queues it on that handler, while
 * removeMessages clears pending messages of one code from the same set of handlers.
 */
package com.cyveria.speedplay.message;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class QuatetecMsgHandlerCenter {
    /**
     * Static and shared by every caller; dispatch visits the handlers in registration order.
     */
    private final static List<QuatetecMsgBaseHandler> mHandlerList = new ArrayList<>();

    /**
     * 注册消息处理器
     */
    public static void registerMessageHandler(QuatetecMsgBaseHandler handler) {
        // contains compares with equals, so registering the same handler object twice keeps a
        // single entry.
        if (handler == null || mHandlerList.contains(handler)) {
            return;
        }
        mHandlerList.add(handler);
    }

    /**
     * 注销消息处理器
     */
    public static void unRegisterMessageHandler(QuatetecMsgBaseHandler handler) {
        if (handler == null || !mHandlerList.contains(handler)) {
            return;
        }
        mHandlerList.remove(handler);
    }

    /**
     * 注销所有消息处理器
     */
    public static void unRegisterAllMessageHandler() {
        mHandlerList.clear();
    }

    /**
     * 推送延迟消息
     */
    public static void dispatchMessageDelay(int what, int arg1, int arg2, Object object, int delay) {
        if (mHandlerList == null || mHandlerList.isEmpty()) {
            return;
        }
        for (int i = 0; i < mHandlerList.size(); i++) {
            final QuatetecMsgBaseHandler handler = mHandlerList.get(i);
            if (handler != null && handler.isAdded(what)) {
                // Each handler gets a separate Message because a Message has one target; with
                // delay 0 it is queued on the handler's thread rather than handled inside this
                // call.
                final Message message = Message.obtain(handler, what, arg1, arg2, object);
                handler.sendMessageDelayed(message, delay);
            }
        }
    }

    /**
     * 推送延迟消息
     */
    public static void dispatchMessageDelay(int what, int delay) {
        dispatchMessageDelay(what, -1, -1, null, delay);
    }

    /**
     * 推送消息
     */
    public static void dispatchMessage(int what, int arg1, int arg2, Object object) {
        dispatchMessageDelay(what, arg1, arg2, object, 0);
    }

    /**
     * 推送消息
     */
    public static void dispatchMessage(int what) {
        // Example: dispatchMessage(1001) passes 1001, -1, -1, null and 0 down, so each handler
        // that cares about 1001 gets a Message whose arg1 and arg2 are -1.
        dispatchMessage(what, -1, -1, null);
    }

    /**
     * 推送消息
     */
    public static void dispatchMessage(int what, Object object) {
        dispatchMessage(what, -1, -1, object);
    }
    /**
     * 移除消息
     */
    public static void removeMessages(int what) {
        if (mHandlerList == null || mHandlerList.isEmpty()) {
            return;
        }
        for (int i = 0; i < mHandlerList.size(); i++) {
            final QuatetecMsgBaseHandler handler = mHandlerList.get(i);
            // Only handlers that care about what are touched, the same set that dispatch would
            // have queued to.
            if (handler != null && handler.isAdded(what)) {
                handler.removeMessages(what);
            }
        }
    }

}
