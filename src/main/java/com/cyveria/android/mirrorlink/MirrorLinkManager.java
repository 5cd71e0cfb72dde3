/*
 * Singleton that links a native MirrorLink session to the head-unit projection pipeline.
 * initialize stores the context and starts the USB and launcher setup once. It then creates the
 * JNI bridge with an inner callback listener, and the requester through which callers start or
 * stop mirroring, set foreground, switch AOA and send touches. Native callbacks set the connection
 * and mirroring flags and dispatch numeric messages through MsgHandlerCenter and the registered
 * ICoreMirrorTool listeners. H.264 frames go to the ProjectionRenderer, or wait in a queue until
 * it can decode. getMirrorRect turns the render surface size and the stored video size into an
 * on-screen rectangle.
 */
package com.cyveria.android.mirrorlink;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.cyveria.android.projection.sdk.CarShadowLauncher;
import com.cyveria.android.projection.sdk.ShadowInitParams;
import com.cyveria.android.projection.sdk.UsbEventReceiver;
import com.cyveria.carplayjni.CarplayManager;

import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.headunit.ICoreMirrorTool;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.message.MsgHandlerCenter;
import org.cyveria.mirror.sink.video.ProjectionRenderer;
import org.cyveria.mirror.sink.video.VideoFrame;
import org.cyveria.mirror.util.LogUtil;
import org.cyveria.mirror.util.LogUtils;
import org.cyveria.mirror.util.PhoneUtil;

/**
 * MirrorLink 管理器
 */
public class MirrorLinkManager {

    public void onProjectionCreated() {
    }

    private static final String TAG = "MirrorLinkManager";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile MirrorLinkManager instance = null;
    private static final Object mLock = new Object();
    /**
     * Set true by video_start, and false by video_stop and by a disconnect in
     * setMirrorLinkConnected.
     */
    private boolean mirroring;
    private MirrorLinkJni mMirrorLinkJni = null;
    private MirrorLinkRequester mMirrorLinkRequester = null;
    private boolean mMirrorLinkConnected = false;
    private Rect mVideoSize = null;
    private Context mContext;
    /**
     * Holds frames that arrived while the renderer was missing, not started, or blocked by a
     * CarPlay connection; they are decoded ahead of the next frame that can be decoded.
     */
    private final LinkedBlockingQueue<VideoFrame> mPendingInputBuffers = new LinkedBlockingQueue<VideoFrame>();

    private int mSessionId = -1;
    private boolean mMirrorLinkStarted = false;

    // 设置是否使用mirrorLink连接
    private boolean useMirrorLink = false;

    // mLib是否已经初始化
    private boolean mMirrorLinkLibInitialized = false;

    private HandlerThread mWorkThread = new HandlerThread("MirrorLinkWorkThread");
    private Handler mWorkHandler;
    private MirrorLinkManager() {
        // The worker thread is started here, before its looper is read, so the handler binds to a
        // live looper.
        mWorkThread.start();

        mWorkHandler = new Handler(mWorkThread.getLooper());

    }

    public static MirrorLinkManager getInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new MirrorLinkManager();
                }
            }
        }

        return instance;
    }

    /**
     * 初始化mirrorLink，设置为使用mirrorLink连接
     *
     * @param context 上下文，用于注册USB事件和启动mLib
     */
    public void initialize(Context context) {
        setContext(context);
        // The flag is set just before it is tested, so this branch runs on every call, and each
        // call creates a new JNI bridge and requester.
        setUseMirrorLink(true);
        if (isUseMirrorLink()) {
            // Must follow setContext, because startMirrorLinkLib registers the USB receiver on
            // mContext.
            startMirrorLinkLib();
            mMirrorLinkJni = new MirrorLinkJni(new MirrorLinkCallbackListener());
            setMirrorLinkRequester(new MirrorLinkRequester());
        }
    }

    /**
     * 启动mLib AA连接
     */
    public void startMirrorLinkLib() {
        if (isMirrorLinkLibInitialized()) {
            return;
        }
        // The flag is set before any setup, so every later call returns at the check above and the
        // receiver is registered once.
        setMirrorLinkLibInitialized(true);

        //响应USB事件
        UsbEventReceiver mUsbEventReceiver = new UsbEventReceiver();
        // Routes the USB permission result plus device attach and detach broadcasts to
        // UsbEventReceiver.
        IntentFilter mIntentFilter = new IntentFilter("com.google.android.projection.sink.transport.usb.ACTION_USB_DEVICE_PERMISSION");
        mIntentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        mIntentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        mContext.registerReceiver(mUsbEventReceiver, mIntentFilter);


        ShadowInitParams params = new ShadowInitParams();
        params.setType(0);
        CarShadowLauncher.getInstance().setContext(mContext, params);
    }

    private class MirrorLinkCallbackListener implements MirrorLinkJni.MirrorLinkJniCallback {
        @Override
        public void onConnected() {
            Log.d(TAG, "onConnected");

            // Brings up the main activity first; the setter then dispatches 1001 only if the flag
            // actually changes.
            SpeedPlayManager.getInstance().startMainActivity("mirrorlink");

            setMirrorLinkConnected(true);
        }

        @Override
        public void onDisconnected() {
            Log.d(TAG, "onDisconnected");
            setMirrorLinkConnected(false);
        }

        @Override
        public void audio_process(int part, int length, byte[] data) {

        }

        @Override
        public void video_start(int w, int h) {
            setVideoSize(w,h);
            LogUtil.d(TAG, "video_start");
            setMirroring(true);
            // Overrides the size reported by the phone, so after any video_start getVideoSize
            // returns 1280x720 whatever w and h were.
            setVideoSize(1280,720);
            SpeedPlayManager.getInstance().setPhoneMode("mirrorlink_wired");
            // Message 1002 goes both to the message center and to every registered
            // ICoreMirrorTool, and message 4500 is dispatched last.
            MsgHandlerCenter.dispatchMessage(1002);
            CopyOnWriteArrayList<ICoreMirrorTool> coreMirrorToolList = SpeedPlayManager.getInstance().getCoreMirrorToolList();
            if(coreMirrorToolList != null && coreMirrorToolList.size() > 0){
                for(ICoreMirrorTool coreMirrorTool : coreMirrorToolList){
                    coreMirrorTool.onMirrorConnectStatusChange(1002);
                }
            }
            MsgHandlerCenter.dispatchMessage(4500);
        }

        @Override
        public void video_stop() {
            LogUtil.d(TAG, "video_stop");
            // Resets the log counter so that the first two frames of the next session are logged
            // again.
            test = 0;
            setMirroring(false);
            MsgHandlerCenter.dispatchMessage(4501);
        }

        int test = 0;
        @Override
        public void dataAvailableCallback(final int sessionId, final long timestampUs, final ByteBuffer h264Buf) {
                    final VideoFrame data = new VideoFrame(sessionId, timestampUs, h264Buf);
                    // The flag is set on each frame before it is either decoded or queued.
                    data.setCache(false);
                    if (test < 2) {
                        test++;
                        Log.d("decode", "onProjectionUpdate:" + SpeedPlayManager.getInstance().getProjectionRenderer() + "  " + !(CarplayManager.getInstance().isCarplayConnected()));
                    }
                    ProjectionRenderer projectionRenderer = SpeedPlayManager.getInstance().getProjectionRenderer();
                    // Frames are decoded only when a renderer exists, has started, and no CarPlay
                    // session is connected; otherwise they are queued.
                    if (projectionRenderer != null
                            && projectionRenderer.isStarted()
                            && !CarplayManager.getInstance().isCarplayConnected()) {
                        if (mPendingInputBuffers.size() > 0) {

                            // The new frame is appended so the backlog decodes in arrival order;
                            // for example, three frames queued while stopped plus this one give a
                            // batch of four, and the queue is then emptied.
                            mPendingInputBuffers.add(data);
                            SpeedPlayManager.getInstance().getProjectionRenderer().decodeBufferQueue(mPendingInputBuffers);
                            mPendingInputBuffers.clear();
                        }else {
                            SpeedPlayManager.getInstance().getProjectionRenderer().decodeBuffer(data);
                        }
                    } else {
                        // 解码器没有启动，则需要本地缓存
                        mPendingInputBuffers.add(data);
                    }

        }

    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public MirrorLinkRequester getMirrorLinkRequester() {
        return mMirrorLinkRequester;
    }

    public void setMirrorLinkRequester(MirrorLinkRequester mMirrorLinkRequester) {
        this.mMirrorLinkRequester = mMirrorLinkRequester;
    }

    public boolean isMirrorLinkConnected() {
        return mMirrorLinkConnected;
    }

    public void setMirrorLinkConnected(final boolean mMirrorLinkConnected) {
        // Acting only on a change keeps repeated callbacks from dispatching the same messages
        // again.
        if (this.mMirrorLinkConnected != mMirrorLinkConnected) {
            this.mMirrorLinkConnected = mMirrorLinkConnected;
            if (mMirrorLinkConnected) {
                LogUtils.tagLog(TAG, "MirrorLink connected,send connecting");
                SpeedPlayManager.getInstance().setPhoneMode("mirrorlink_wired");
                MsgHandlerCenter.dispatchMessage(1001);
            } else {
                // On disconnect, mirroring is cleared, any pending 4500 is removed, and 4501 and
                // then 1000 are dispatched.
                setMirroring(mMirrorLinkConnected);
                LogUtils.tagLog(TAG, "MirrorLink disconnected");
                MsgHandlerCenter.removeMessages(4500);
                MsgHandlerCenter.dispatchMessage(4501);
                MsgHandlerCenter.dispatchMessage(1000);
            }
        }
    }

    public boolean isMirroring() {
        return mirroring;
    }

    private void setMirroring(boolean mirroring) {
        this.mirroring = mirroring;
    }

    public void setVideoSize(int width, int height) {
        this.mVideoSize = new Rect(0, 0, width, height);
    }

    public Rect getVideoSize() {
        return mVideoSize;
    }

    /**
     * Returns true for every screen height and orientation, so getMirrorRect always goes through
     * makeViewport.
     */
    public boolean isScaleToScreen() {

        final int SCREEN_HEIGHT = PhoneUtil.getInstance().getScreenHeight();
        final int SCREEN_WIDTH  = PhoneUtil.getInstance().getScreenWidth();
        final Context context = GlobalTool.getInstance().getContext();

        if (PhoneUtil.getInstance().isScreenOrientationPortrait(context)) {

        }else {

        }

        if (SCREEN_HEIGHT == 480) {
            return true;
        }

        return true;
    }

    /**
     * A video size must already be set, by video_start or setVideoSize, because makeViewport reads
     * its right and bottom edges.
     */
    public Rect getMirrorRect() {
        final int SCREEN_WIDTH  = SpeedPlayManager.getInstance().getSettings().getRenderSurfaceWidth();
        final int SCREEN_HEIGHT = SpeedPlayManager.getInstance().getSettings().getRenderSurfaceHeight();

        Rect rect = new Rect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        if (isScaleToScreen()) {
            // keepAspectRatio is false here, so the video keeps its own size, clamped to the
            // surface.
            rect = makeViewport(SCREEN_WIDTH, SCREEN_HEIGHT, getVideoSize(), false);
        }

        return rect;
    }

    // 在屏幕中居中放置视频区域
    private Rect makeViewport(int screenWidth, int screenHeight, Rect videoSize, boolean keepAspectRatio) {
        float viewWidth = videoSize.right;
        float viewHeight = videoSize.bottom;
        if (keepAspectRatio) {
            // fit in screen
            float scaleRatio = Math.min(screenWidth / viewWidth, screenHeight / viewHeight);
            viewWidth *= scaleRatio;
            viewHeight *= scaleRatio;
        }
        // Rounds to the nearest integer, then down to an even number; for example, 1281 becomes
        // 1280.
        int iw = (Math.round(viewWidth) / 2) * 2;
        int ih = (Math.round(viewHeight) / 2) * 2;
        // The clamp keeps the rectangle inside the screen, so the centring offsets below are never
        // negative.
        iw = Math.min(iw, screenWidth);
        ih = Math.min(ih, screenHeight);

        int x = (screenWidth - iw) / 2;
        int y = (screenHeight - ih) / 2;
        return new Rect(x, y, iw + x, ih + y);
    }


    /**
     * Each request first checks that the JNI bridge exists and that MirrorLink use is enabled; if
     * not, it returns 1, and touches are dropped.
     */
    public class MirrorLinkRequester {

        /**
         * Private, so only the outer manager creates requesters.
         */
        private MirrorLinkRequester() {
        }

        public int start_mirror() {
            if (mMirrorLinkJni != null && isUseMirrorLink()) {
                // The started flag is set before the native call and does not depend on its return
                // value.
                setMirrorLinkStarted(true);
                return mMirrorLinkJni.native_startMirrorLink();
            } else {
                return 1;
            }
        }

        public int stop_mirror() {
            if (mMirrorLinkJni != null && isUseMirrorLink()) {
                // Cleared before the native stop, mirroring start_mirror.
                setMirrorLinkStarted(false);
                return mMirrorLinkJni.native_stopMirrorLink();
            } else {
                return 1;
            }
        }

        public int setMirrorLinkForeground(boolean Foreground) {
            if (mMirrorLinkJni != null && isUseMirrorLink()) {
                return mMirrorLinkJni.native_setForeground(Foreground);
            } else {
                return 1;
            }
        }

        public int switchMirrorLinkAoa(int profile, int accessory) {
            if (mMirrorLinkJni != null && isUseMirrorLink()) {
                return mMirrorLinkJni.switchMirrorLinkAoa(profile, accessory);
            } else {
                return 1;
            }
        }

        public void send_touch_event(int action, int point, float px, float py, int longs) {
            if (mMirrorLinkJni != null && isUseMirrorLink()) {
                mMirrorLinkJni.native_send_touch_event(action, point, px, py, longs);
            }
        }

    }

    public int getSessionId() {
        return mSessionId;
    }

    public boolean isMirrorLinkStarted() {
        return mMirrorLinkStarted;
    }

    public void setMirrorLinkStarted(boolean mMirrorLinkStarted) {
        this.mMirrorLinkStarted = mMirrorLinkStarted;
    }

    public boolean isUseMirrorLink() {
        return useMirrorLink;
    }

    public void setUseMirrorLink(boolean useMirrorLink) {
        this.useMirrorLink = useMirrorLink;
    }

    public boolean isMirrorLinkLibInitialized() {
        return mMirrorLinkLibInitialized;
    }

    public void setMirrorLinkLibInitialized(boolean mMirrorLinkLibInitialized) {
        this.mMirrorLinkLibInitialized = mMirrorLinkLibInitialized;
    }
}
