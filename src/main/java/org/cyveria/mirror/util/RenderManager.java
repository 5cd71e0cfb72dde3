/*
 * Holds one WXRenderHandler, created per instance, and queues Runnables on it, either wrapped by
 * WXThread.secure or posted unchanged, at once or after a delay.
 */
package org.cyveria.mirror.util;

public class RenderManager {

    private WXRenderHandler mWXRenderHandler;

    public RenderManager() {

        mWXRenderHandler = new WXRenderHandler();
    }

    public void postOnUiThread(Runnable action, long delay) {
        mWXRenderHandler.postDelayed(WXThread.secure(action), delay);
    }

    public void postOnUiThread(Runnable action) {
        mWXRenderHandler.post(WXThread.secure(action));
    }

    public void postOnUiThreadDirectly(Runnable action, long delay) {
        mWXRenderHandler.postDelayed(action, delay);
    }

    public void postOnUiThreadDirectly(Runnable action) {
        mWXRenderHandler.post(action);
    }

    /**
     * Same as the delayed postOnUiThreadDirectly: the action is posted without WXThread.secure.
     */
    public void scheduleDelay(Runnable action, long delay) {
        mWXRenderHandler.postDelayed(action, delay);
    }

}
