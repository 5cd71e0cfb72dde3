/*
 * Runs one Carlife session on the head unit as a lazily created singleton. `initialize` reads a
 * system property and, only when Carlife is enabled, creates the native bridge and the
 * `CarlifeRequester`. The requester forwards commands to the bridge and returns fixed fallback
 * values while there is no bridge. Native callbacks arrive in `CarlifeCallbackListener`: each
 * video frame is decoded at once, or copied into a pending queue while the projection renderer is
 * not ready, and that queue is drained later by a frame callback or by `onProjectionCreated`.
 * Connection changes from encoder init and AOA callbacks set the mirroring flag, dispatch messages
 * and open or pause the music audio track.
 */
package com.cyveria.baidu.carlife;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.cyveria.android.auto.AndroidAutoManager;
import com.cyveria.apple.carplay.audio.BufferPool;
import com.cyveria.baidu.carlife.audio.CarlifeAudioTrackManagerMusic;
import com.cyveria.carplayjni.CarplayCmdSender;
import com.cyveria.carplayjni.CarplayManager;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.message.MsgHandlerCenter;
import org.cyveria.mirror.sink.video.ProjectionRenderer;
import org.cyveria.mirror.sink.video.VideoFrame;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.ByteTool;
import org.cyveria.mirror.util.LogUtil;
import org.cyveria.mirror.util.LogUtils;

public class CarlifeManager {


    private static final String TAG = "CarlifeManager";


    /**
     * Set only by `initialize`, so it stays null until `initialize` has run.
     */
    private Context mContext;
    private static volatile CarlifeManager instance;
    /**
     * Stays null until `initialize` runs with Carlife enabled; every requester method checks it
     * first.
     */
    private CarlifeJni mCarlifeJni;
    private CarlifeRequester mCarlifeRequester;

    /**
     * Set true by the first video frame and by encoder init, and forced to match the connected
     * state in `setCarlifeConnected`.
     */
    private boolean mirroring;
    private boolean mCarlifeConnected;
    private boolean canUseCarlife;

    /**
     * Holds heap copies of frames marked as cached, kept in arrival order until the renderer can
     * take them; cleared when the listener's first frame is SPS.
     */
    private final LinkedBlockingQueue<VideoFrame>  mPendingInputBuffers = new LinkedBlockingQueue<>();

    /**
     * Volatile so a size written by the callback thread is seen by readers on other threads.
     */
    private volatile Rect mVideoSize;

    /**
     * Static lock used only for the double-checked creation in `getInstance`.
     */
    private static final Object mLock = new Object();
    /**
     * Starts a named worker thread and binds a Handler to its looper; this happens once, because
     * the constructor runs only inside `getInstance`.
     */
    private CarlifeManager() {
        mWorkThread = new HandlerThread("CarlifeWorkThread");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
    }
    public static CarlifeManager getInstance(){
        // Double-checked locking; `instance` is volatile, so a thread that sees it non-null also
        // sees a fully constructed manager.
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new CarlifeManager();
                }
            }
        }
        return instance;
    }

    public void initialize(Context context) {
        setContext(context);
        // The property defaults to "1", so Carlife is enabled unless the property holds any other
        // value, for example "0" or "true".
        setCanUseCarlife( "1".equals(MirrorSystemProperties.getSystemProperty("sys.speedplay.module.carlife.enable", "1")) );
        if (isCanUseCarlife()) {
            // Bridge and requester exist only when enabled, so `getCarlifeRequester` returns null
            // if the property disables Carlife or `initialize` was never called.
            mCarlifeJni = new CarlifeJni(new CarlifeCallbackListener());
            setCarlifeRequester(new CarlifeRequester());
        }
    }

    public Context getContext() {
        return mContext;
    }

    private void setContext(Context context) {
        this.mContext = context;
    }

    public CarlifeRequester getCarlifeRequester() {
        return mCarlifeRequester;
    }

    public void setCarlifeRequester(CarlifeRequester carlifeRequester) {
        this.mCarlifeRequester = carlifeRequester;
    }

    public boolean isCanUseCarlife() {
        return canUseCarlife;
    }

    public void setCanUseCarlife(boolean canUseCarlife) {
        this.canUseCarlife = canUseCarlife;
    }

    public boolean isMirroring() {
        return mirroring;
    }

    public void setMirroring(boolean mirroring) {
        this.mirroring = mirroring;
    }

    public boolean isCarlifeConnected() {
        return mCarlifeConnected;
    }

    //设置视频分辨率
    public void setVideoSize(int videoWidth, int videoHeight) {
        // The Rect spans from the origin, so `width()` and `height()` return the given values,
        // e.g. 1280x720 gives right 1280 and bottom 720.
        mVideoSize = new Rect(0,0, videoWidth, videoHeight);
    }

    //获取视频分辨率
    public Rect getVideoSize() {
        return mVideoSize;
    }
    public void setCarlifeConnected(boolean carlifeConnected) {
        // Repeated calls with the same state do nothing, so a second encoder-init callback does
        // not dispatch the connect messages or reopen audio again.
        if (this.mCarlifeConnected == carlifeConnected) return;
        this.mCarlifeConnected = carlifeConnected;

        setMirroring(carlifeConnected);

        if (carlifeConnected) {

            LogUtils.tagLog(TAG, "Carlife connected");
            SpeedPlayManager.getInstance().setPhoneMode("carlife_wired");
            MsgHandlerCenter.dispatchMessage(1002);
            // Messages 4500 and 4501 are paired: each branch removes the other's pending message
            // before dispatching its own.
            MsgHandlerCenter.removeMessages(4501);
            MsgHandlerCenter.dispatchMessage(4500);

            // Carlife 音频初始化
            CarlifeAudioTrackManagerMusic.getInstance().initAudioTrack(44100, 2, 16, CarlifeAudioTrackManagerMusic.EAudioTrackType.MEDIA);

        } else {
            LogUtils.tagLog(TAG, "Carlife disconnected");
            MsgHandlerCenter.removeMessages(4500);
            MsgHandlerCenter.dispatchMessage(4501);
            MsgHandlerCenter.dispatchMessage(1000);

            // Carlife 音频关闭
            CarlifeAudioTrackManagerMusic.getInstance().pauseAudioTrack();
        }
    }

    // 投屏界面创建后，把缓存的视频帧送去解码
    public void onProjectionCreated() {
        Log.d("cache", "onProjectionCreated isVisiting: " + isVisiting);
        // If a frame callback is draining the cache at this moment, this call skips the drain
        // entirely, and the frames wait for the next video frame.
        if (beginVisiting()) {
            Log.d("cache", "onProjectionCreated cache size: " + mPendingInputBuffers.size());
            ProjectionRenderer pr = SpeedPlayManager.getInstance().getProjectionRenderer();
            // Uses the same readiness test as the frame callback; while the renderer is not
            // started or Android Auto is connected, the cached frames stay queued.
            if (pr != null && pr.isStarted() && !AndroidAutoManager.getInstance().isAndroidAutoConnected() && mPendingInputBuffers.size() > 0) {
                LinkedBlockingQueue<VideoFrame> batch = new LinkedBlockingQueue<>();
                // `drainTo` moves every frame present now into a fresh batch, so frames added
                // during decoding land in the emptied cache instead of the batch.
                mPendingInputBuffers.drainTo(batch);
                SpeedPlayManager.getInstance().getProjectionRenderer().decodeBufferQueue(batch);
                Log.d("cache", "onProjectionCreated: empty cache");
            }
            // Reset only by the caller that won `beginVisiting`, so a failed attempt never clears
            // another caller's claim.
            isVisiting = false;
        }
    }

    /**
     * Synchronized on the manager, so the check and the set happen atomically between the two
     * draining paths; the volatile flag makes the plain reset to false visible.
     */
    private synchronized boolean beginVisiting() {
        if (isVisiting) return false;
        isVisiting = true;
        return true;
    }

    /**
     * An inner class with a private constructor, so only the manager creates it; each method reads
     * the outer `mCarlifeJni` at call time.
     */
    public class CarlifeRequester {

        private CarlifeRequester() {
        }

        /**
         * Carlife 库初始化
         */
        public int carLifeLibInit() {
            // Library and connection calls return 0 without a bridge, while touch and encoder
            // commands return -1.
            if (mCarlifeJni != null) {
                return mCarlifeJni.carLifeLibInit();
            } else {
                return 0;
            }
        }

        /**
         * Carlife 库销毁
         */
        public void carLifeLibDestory() {
            if (mCarlifeJni != null) {
                mCarlifeJni.carLifeLibDestory();
            }
        }

        public int connectionSetup() {
            if (mCarlifeJni != null) {
                return mCarlifeJni.connectionSetup();
            } else {
                return 0;
            }
        }

        /**
         * 建立链接
         * @param addr
         */
        public int connectionSetup(String addr) {
            if (mCarlifeJni != null) {
                return mCarlifeJni.connectionSetup(addr);
            } else {
                return 0;
            }
        }

        /**
         * 建立链接
         * @param addr
         * @param name
         */
        public int connectionSetup(String addr, String name) {
            if (mCarlifeJni != null) {
                return mCarlifeJni.connectionSetup(addr, name);
            } else {
                return 0;
            }
        }

        /**
         * 建立链接
         * @param type
         */
        public int connectionSetup(int type) {
            if (mCarlifeJni != null) {
                return mCarlifeJni.connectionSetup(type);
            } else {
                return 0;
            }
        }

        /**
         * 关闭Carlife 链接
         */
        public void disconnect() {
            if (mCarlifeJni != null) {
                mCarlifeJni.disconnect();
            }
        }

        /**
         * 触摸事件
         * @param action
         * @param x
         * @param y
         */
        public int ctrlTouchAction(int action, int x, int y) {
            // The action code and coordinates pass through to the native side unchanged.
            if (mCarlifeJni != null) {
                return mCarlifeJni.ctrlTouchAction(action, x, y);
            } else {
                return -1;
            }
        }

        /**
         * 触摸按下事件
         * @param x
         * @param y
         */
        public int ctrlTouchActionDown(int x, int y) {
            if (mCarlifeJni != null) {
                return mCarlifeJni.ctrlTouchActionDown(x, y);
            } else {
                return -1;
            }
        }

        /**
         * 触摸抬起事件
         * @param x
         * @param y
         */
        public int ctrlTouchActionUp(int x, int y) {
            if (mCarlifeJni != null) {
                return mCarlifeJni.ctrlTouchActionUp(x, y);
            } else {
                return -1;
            }
        }

        /**
         * 触摸移动事件
         * @param x
         * @param y
         */
        public int ctrlTouchActionMove(int x, int y) {
            if (mCarlifeJni != null) {
                return mCarlifeJni.ctrlTouchActionMove(x, y);
            } else {
                return -1;
            }
        }

        /**
         * 视频编码开始
         */
        public int cmdVideoEncoderStart() {
            if (mCarlifeJni != null) {
                return mCarlifeJni.cmdVideoEncoderStart();
            } else {
                return -1;
            }
        }

        /**
         * 视频编码暂停
         */
        public int cmdVideoEncoderPause() {
            if (mCarlifeJni != null) {
                return mCarlifeJni.cmdVideoEncoderPause();
            } else {
                return -1;
            }
        }

        /**
         * 视频编码重置
         */
        public int cmdVideoEncoderReset() {
            if (mCarlifeJni != null) {
                return mCarlifeJni.cmdVideoEncoderReset();
            } else {
                return -1;
            }
        }
    }

    /**
     * Shared claim flag for cache draining, used by both `onProjectionCreated` and
     * `onProjectionUpdate`.
     */
    private volatile boolean isVisiting = false;
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    /**
     * Receives native callbacks; one listener is created per `initialize`, so its frame counter
     * starts from zero for each bridge.
     */
    private class CarlifeCallbackListener implements CarlifeJni.CarlifeJniCallback {
        /**
         * Counts frames up to 20; the value 0 identifies the very first frame, and only the first
         * frame is logged.
         */
        int test = 0;
        @Override
        public void onProjectionUpdate(final VideoFrame nalu) {

            // The first frame marks mirroring even if encoder init has not been reported yet.
            if (!isMirroring()) {
                setMirroring(true);
            }

            final boolean videoFrameSps = ByteTool.isH264SpsFrame(nalu);
            final boolean videoFramePps = ByteTool.isH264PpsFrame(nalu);
            final boolean videoFrameIf = ByteTool.isH264IFrame(nalu);

            // When the listener's first frame is SPS, frames cached before it are discarded so
            // decoding starts from that SPS.
            if (videoFrameSps && test == 0) {
                mPendingInputBuffers.clear();
            }

            // The counter stops at 20, so later frames no longer change it and it cannot overflow.
            if (test < 20) {
                test++;

                if (test < 2) {
                    Log.d("decode", "onProjectionUpdate:" + SpeedPlayManager.getInstance().getProjectionRenderer() + "  " + !AndroidAutoManager.getInstance().isAndroidAutoConnected() + " test " + test);
                }
                // On the fifth frame, for one specific customer id, a back event is emulated
                // through `CarplayCmdSender` with argument 250.
                if (test == 5 && "tengshi".equals(SolutionManager.getInstance().getCustomerId())) {
                    CarplayCmdSender.getInstance().postEmulatedBackEvent(250);
                } else if (test == 6) {
                    if ("tengshi".equals(SolutionManager.getInstance().getCustomerId())) {
                    } else {
                    }
                }
            }

            ProjectionRenderer pr = SpeedPlayManager.getInstance().getProjectionRenderer();
            // The renderer is ready only when it exists, has started and Android Auto is not
            // connected; otherwise the frame is cached.
            if (pr != null && pr.isStarted() && !AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                // 有缓存时先入队，保证帧顺序
                if (mPendingInputBuffers.size() > 0) {
                    // Copies the whole backing array, because the original buffer goes back to
                    // `BufferPool` right after and can be reused.
                    ByteBuffer buffer = ByteBuffer.allocate(nalu.data.array().length);
                    buffer.put(nalu.data.array());
                    VideoFrame f = new VideoFrame(0, nalu.timestamp, buffer);
                    f.setCache(true);
                    mPendingInputBuffers.add(f);
                    // After copying, the pooled buffer is returned and the frame's reference is
                    // dropped, so nothing keeps using the pooled memory.
                    BufferPool.returnBuffer(nalu.data);
                    nalu.data = null;

                    Log.d("cache", "cache size: " + mPendingInputBuffers.size() + " isVisiting: " + isVisiting);
                    // isVisiting is set around each drain, so this path and onProjectionCreated
                    // skip draining while the other one is doing it. Only frames taken from the
                    // cache are decoded; frames added meanwhile stay cached.
                    if (mPendingInputBuffers.size() > 0 && beginVisiting()) {
                        LinkedBlockingQueue<VideoFrame> batch = new LinkedBlockingQueue<>();
                        mPendingInputBuffers.drainTo(batch);
                        // For example, with 3 frames cached, this frame is added as the fourth,
                        // and all 4 are decoded in order as one batch.
                        SpeedPlayManager.getInstance().getProjectionRenderer().decodeBufferQueue(batch);
                        Log.d("cache", "empty cache");
                        isVisiting = false;
                    }

                } else {
                    // An empty cache means nothing is waiting ahead of this frame, so it goes to
                    // the decoder directly with its pooled buffer and no copy.
                    SpeedPlayManager.getInstance().getProjectionRenderer().decodeBuffer(nalu);
                }

            } else {
                // 渲染器未就绪，拷贝帧数据缓存起来
                ByteBuffer buffer = ByteBuffer.allocate(nalu.data.array().length);
                buffer.put(nalu.data.array());
                // Timestamp is kept, and the first constructor argument is 0, as in the ready-path
                // copy.
                VideoFrame f = new VideoFrame(0, nalu.timestamp, buffer);
                f.setCache(true);
                mPendingInputBuffers.add(f);
                BufferPool.returnBuffer(nalu.data);
                nalu.data = null;
            }

        }

        /**
         * The command callbacks from here to the media section have empty bodies, so those native
         * events are received and ignored.
         */
        @Override
        public void cmdCarDataSubscribe() {

        }

        @Override
        public void cmdCarDataSubscribeStart() {

        }
        @Override
        public void cmdCarDataSubscribeStop() {

        }

        //车控功能请求----手机进入后台
        @Override
        public void cmdBackground() {

        }

        //车控功能请求----手机进入前台
        @Override
        public void cmdForeground() {

        }

        //车控功能请求----车机桌面
        @Override
        public void cmdGoToDeskTop() {

        }

        //连接失败原因
        @Override
        public void cmdRegisterConnectException(int type) {

        }

        //版本校验结果
        @Override
        public void cmdProtocolVersionMatchStatus(int type) {

        }

        @Override
        public void cmdRegisterMdAuthenResponse(String s) {

        }

        //运行模式请求
        @Override
        public void cmdModuleStatus() {

        }

        @Override
        public void cmdRegisterUIActionSound() {

        }

        @Override
        public void cmdRegisterVideoEncoderJPEGAck() {

        }

        @Override
        public void cmdRegisterFeatureConfigRequest() {

        }

        @Override
        public void cmdRegisterRequestGoToForeground() {

        }

        @Override
        public void cmdRegisterMdExit() {

        }

        @Override
        public void cmdMediaProgressBar(int type) {

        }

        @Override
        public void cmdMediaInfo(String s, String s1, String s2, String s3, String s4, int type, int type1, String s5, int type2) {

        }

        @Override
        public void cmdVideoEncoderFrameRateChangeDone(int type) {

        }

        @Override
        public void cmdNaviNextTurnInfo(int type, int type1, String s1, int type2, int type3, long type4) {

        }

        @Override
        public void cmdScreenUserPresent() {

        }

        @Override
        public void cmdScreenOff() {

        }

        @Override
        public void cmdScreenOn() {

        }

        @Override
        public void cmdMicRecordWakeupStart() {

        }

        @Override
        public void cmdMicRecordRecogStart() {

        }

        @Override
        public void cmdMicRecordEnd() {

        }

        @Override
        public void cmdMDInfro() {

        }

        @Override
        public void cmdMDBTPairInfro(String s, String s1, String s2, String s3, String s4, String s5, int type) {

        }

        @Override
        public void cmdTelStateChangeIdle() {

        }

        @Override
        public void cmdTelStateChangeIncoming() {

        }

        @Override
        public void cmdTelStateChangeOutGoing() {

        }

        @Override
        public void cmdTelStateChangeInCalling() {

        }

        /**
         * 介质暂停。
         */
        @Override
        public void mediaPause() {

        }

        /**
         * 介质初始化函数。
         * @param i 采样率
         * @param i1 声道
         * @param i2 采样精度
         */
        @Override
        public void mediaInit(int i, int i1, int i2) {
            // Forwards sample rate, channels and bit depth from the phone, replacing the
            // 44100/2/16 defaults set on connect.
            CarlifeAudioTrackManagerMusic.getInstance().initAudioTrack(i, i1, i2, CarlifeAudioTrackManagerMusic.EAudioTrackType.MEDIA);
        }

        /**
         *介质数据回调函数
         * @param data 原始数据
         * @param i 数据大小
         */
        @Override
        public void mediaNormalData(byte[] data, int i) {
            // Writes the first `i` bytes of `data`, starting at offset 0.
            CarlifeAudioTrackManagerMusic.getInstance().writeAudioTrack(data, 0, i);
        }

        /**
         * 介质关闭函数。
         */
        @Override
        public void mediaStop() {
            // Stopping media only pauses the track, as a disconnect does, so a later `mediaInit`
            // or connect can reuse it.
            CarlifeAudioTrackManagerMusic.getInstance().pauseAudioTrack();
        }

        /**
         * 介质跳转
         */
        @Override
        public void mediaSeek() {

        }

        /**
         * 介质恢复。
         */
        @Override
        public void mediaResume() {

        }

        /**
         * TTS初始化函数。
         * @param i 采样率
         * @param i1 声道
         * @param i2 采样精度
         */
        @Override
        public void ttsInit(int i, int i1, int i2) {
        }

        /**
         * TTS数据回调
         * @param data 原始数据
         * @param i 数据大小
         */

        @Override
        public void ttsNormalData(byte[] data, int i) {
        }

        /**
         * TTS关闭函数。
         */
        @Override
        public void ttsStop() {
        }

        /**
         *VR初始化函数。
         * @param i 采样率
         * @param i1 声道
         * @param i2 采样精度
         */
        @Override
        public void vrInit(int i, int i1, int i2) {
        }

        /**
         * VR数据回调。
         * @param data 原始数据
         * @param i 数据大小
         */

        @Override
        public void vrNormalData(byte[] data, int i) {
        }

        /**
         *VR关闭函数。
         */
        @Override
        public void vrStop() {
        }

        /**
         * AOA 状态回调；
         * @param i 0:断开 1:连接；
         */
        @Override
        public void aoaState(int i) {

            LogUtil.e(TAG, "Android aoaState: " + i);
            // Only 0 and 1 are handled; any other state value is logged and then ignored.
            if (i == 0) {
                // Marks the session disconnected, which dispatches the disconnect messages and
                // pauses audio, before asking `CarlifeCmdSender` to disconnect.
                setCarlifeConnected(false);
                CarlifeCmdSender.getInstance().disconnect();

            } else if (i == 1) {
                // An attached device starts Carlife only when neither Android Auto nor CarPlay is
                // connected and the property enabled Carlife.
                if (!AndroidAutoManager.getInstance().isAndroidAutoConnected() && !CarplayManager.getInstance().isCarplayConnected() && CarlifeManager.getInstance().isCanUseCarlife()) {
                    CarlifeCmdSender.getInstance().connectionSetup(2);
                    LogUtil.e(TAG, "Android attached, connect carlife ");
                }

            }

        }

        @Override
        public void videoDataReceive(byte[] bytes, int i)
        {

        }


        /**
         * 视频心跳回调；
         */
        @Override
        public void videoHeartBeat() {
        }

        /**
         * 启动成功后回传视频分辨率
         * @param w  宽度;
         * @param h  高度;
         * @param enableCmd;
         */
        @Override
        public void cmdVideoEncoderInitDone(int w, int h, int enableCmd) {
            Log.d(TAG, "cmdVideoEncoderInitDone,width: " + w  + " height: " + h);
            // The size is stored before `setCarlifeConnected` runs, so it is already set when the
            // connect messages are dispatched.
            setVideoSize(w,h);
            setMirroring(true);
            // Mirroring was already set just above, so this call mainly triggers the connect
            // messages and audio setup; it does nothing if the session is already connected.
            setCarlifeConnected(true);
        }
    }
}
