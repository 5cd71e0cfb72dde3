/*
 * Plays streamed PCM music through one Android AudioTrack on the music stream and manages the
 * audio focus that gates it. A caller first runs initAudioTrack, which rebuilds the track when the
 * format changes, starts it and, for media, requests focus; writeAudioTrack then passes bytes on
 * only while the track plays and the focus flag is set. Focus changes reach a shared listener,
 * which updates that flag, dispatches pause, stop or resume messages through MsgHandlerCenter, and
 * starts background timer tasks that ramp the track volume toward 1.0 or 0.2 in 100 ms steps. A
 * system property can also dump each buffer that passes the gate to a raw PCM file.
 */
package com.cyveria.apple.carplay.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.cyveria.carplayjni.CarplayManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.headunit.AudioFocusManager;
import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.message.MsgHandlerCenter;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.FileUtil;
import org.cyveria.mirror.util.LogUtil;

public class AudioTrackManagerMusic {

    private static final String TAG = "AudioTrackManagerMusic";
    /**
     * Created by getInstance on its first call and shared afterwards; all state below belongs to
     * that one instance.
     */
    private static AudioTrackManagerMusic mInstance;
    /**
     * Last format passed to initAudioTrack, compared on the next call to decide whether the track
     * must be rebuilt; the rate holds 16000 instead when a non-positive rate was passed.
     */
    private int mSampleRate;
    private int mChannelConfig;
    private int mSampleFormat;
    private Timer mTimer;
    /**
     * Up-ramp task and its timer; stopTimer clears both, and downMediaVolume calls it before
     * starting a down ramp so the two ramps don't run at once from that path.
     */
    private UpVolumeTask mTimerTask;
    private Timer mDownTimer;
    private DownVolumeTask mDownVolTask;
    private AudioManager mAM = (AudioManager) GlobalTool.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
    private AudioTrack mAudioTrack;
    /**
     * Set true only by informMusicPause after a transient focus loss, and false on stop, resume or
     * a new initAudioTrack; pauseAudioTrack reads it to decide whether to abandon focus.
     */
    private boolean mIsAudioPause;
    /**
     * Dump stream, opened by the constructor only when dumping is enabled; it stays null if
     * opening fails, which turns dumping off.
     */
    FileOutputStream fos = null;
    File file = new File("/sdcard/carplay_jmusic_play.pcm");
    /**
     * Read once in the constructor from a system property; only the value "1" turns dumping on.
     */
    private static boolean PCM_RECORD_TEST;
    /**
     * Length in milliseconds of the silence window that follows initAudioTrack in wireless phone
     * mode.
     */
    private  final static int MAX_INTERVAL = 2000;
    /**
     * Written by initAudioTrack and read by writeAudioTrack, which may run on different threads,
     * hence volatile.
     */
    private volatile long startTime = 0;
    private volatile long currentInterval = 0;
    /**
     * Only MEDIA makes initAudioTrack request focus; TTS starts playing without it.
     */
    public enum EAudioTrackType{
        MEDIA,
        TTS
    }
    private AudioTrackManagerMusic(){
        // The dump file is created and opened for overwrite here, so each new instance truncates
        // the previous dump; each failure is only printed.
        PCM_RECORD_TEST = "1".equals(MirrorSystemProperties.getSystemProperty("sys.quatetec.carplay.music.audioplay.dump", "0"));
        if(PCM_RECORD_TEST&&fos==null){
            try {
                file.createNewFile();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                fos = new FileOutputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static AudioTrackManagerMusic getInstance(){
        if(mInstance == null){
            mInstance = new AudioTrackManagerMusic();
        }
        return mInstance;
    }

    /**
     * 初始化AudioTrack
     *
     * @param SampleRate
     * @param ChannelConfig
     * @param SampleFormat
     * @param type
     */
    public void initAudioTrack(int SampleRate, int ChannelConfig, int SampleFormat, EAudioTrackType type) {
        // Clear the pause mark and restart the wireless silence window from now, before the track
        // is touched.
        mIsAudioPause = false;
        currentInterval = 0;
        startTime = System.currentTimeMillis();
        // An existing track is paused and flushed even when it is reused, so audio queued by the
        // previous session is discarded.
        if (mAudioTrack != null){
            mAudioTrack.pause();
            mAudioTrack.flush();
        }

        // Rebuilds when any format value differs or no track exists, which also retries after a
        // failed construction. Because a non-positive rate is stored as 16000, passing 0 again
        // compares unequal and rebuilds.
        if (mSampleRate != SampleRate || mChannelConfig != ChannelConfig || mSampleFormat != SampleFormat || mAudioTrack == null) {
            mSampleRate = SampleRate;
            mChannelConfig = ChannelConfig;
            mSampleFormat = SampleFormat;

            //释放资源
            releaseAudioTrack(type);

            // A rate of 0 or below falls back to 16000 Hz.
            if (mSampleRate <= 0){
                mSampleRate = 16 * 1000;
            }

            int cChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            int cSampleFormat = AudioFormat.ENCODING_PCM_16BIT;

            // Only 1 maps to mono; 2 and every other value give stereo.
            if (mChannelConfig == 2) {
                cChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            }else if (mChannelConfig == 1){
                cChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
            }else {
                cChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            }

            // Only 8 selects 8-bit PCM; any other value, such as 16 or 0, gives 16-bit.
            if (mSampleFormat == 8){
                cSampleFormat = AudioFormat.ENCODING_PCM_8BIT;
            }else {
                cSampleFormat = AudioFormat.ENCODING_PCM_16BIT;
            }

            //计算AudioTrack最小buffer大小
            audioMinBufSizeLocal = AudioTrack.getMinBufferSize(mSampleRate, cChannelConfig, cSampleFormat) *2;
            Log.d(TAG, "audioMinBufSizeLocal= " + audioMinBufSizeLocal);
            //初始化AudioTrack

            try {
                // The buffer is twice the platform minimum for this rate, channel mask and
                // encoding. An invalid argument leaves the track null, so play is skipped and
                // later writes are dropped until an init succeeds.
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, cChannelConfig, cSampleFormat, audioMinBufSizeLocal, AudioTrack.MODE_STREAM);
            }catch (IllegalArgumentException e1){
                mAudioTrack = null;
                e1.printStackTrace();
            }
        }

        //播放
       if (mAudioTrack != null) {
            // The track plays before focus is requested and keeps playing even if the media focus
            // request is denied; writes are then dropped by the focus check.
            mAudioTrack.play();
        }

        if (EAudioTrackType.MEDIA == type) {	//媒体音播放
            getAudioTrackFocus();
        }
    }




    /**
     * Buffer size in bytes of the last created track, kept after release; zero before the first
     * track is built.
     */
    int audioMinBufSizeLocal;

    public int getMinBufferSize(){
        return audioMinBufSizeLocal;
    }

    /**
     * 释放AudioTrack
     *
     * @param type
     */
    public void releaseAudioTrack(EAudioTrackType type) {
        // Without a track nothing happens; otherwise it is stopped, released and cleared, so later
        // calls treat it as absent.
        if (mAudioTrack == null)
            return;
        try {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public int setVolume(float vol) {
        // Applies only while playing; returns 0 when there is no track, it isn't playing or the
        // call throws, else the value AudioTrack.setVolume returns.
        if (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            try {
                return mAudioTrack.setVolume(vol);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 停止音频播放
     */
    private boolean isReverse = FileUtil.isReverseProduct();
    /**
     * isReverse is read once when the instance is built. Only a playing track is paused. Reverse
     * products and customers outside a fixed list of four abandon focus unless mIsAudioPause is
     * set, that is unless the pause follows a transient loss, which keeps the listener registered
     * for the later gain; the four listed customers abandon focus only when the speech mode is 1.
     */
    public void pauseAudioTrack() {
        Log.d(TAG, "pauseAudioTrack getPlayState="+(mAudioTrack != null ? mAudioTrack.getPlayState() : -1) + "  mIsAudioPause="+mIsAudioPause);
        if (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            try {
                mAudioTrack.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            if(isReverse){
                if (!mIsAudioPause) {
                    releaseAudioTrackFocus();
                }
            } else {
                if(!"nwd".equals(SolutionManager.getInstance().getCustomerId())&&!"lianju".equals(SolutionManager.getInstance().getCustomerId())&&!"xiaoqiang".equals(SolutionManager.getInstance().getCustomerId())&&!"guanghetong".equals(SolutionManager.getInstance().getCustomerId())){
                    if (!mIsAudioPause) {
                        releaseAudioTrackFocus();
                    }
                } else {
                    if(CarplayManager.getInstance().getSpeechMode() == 1) {
                        releaseAudioTrackFocus();
                    }
                }
            }


        }
    }

    public void resumeAudioTrack() {
        // A track that isn't playing is paused, flushed and played again, so data queued before
        // the pause is dropped rather than played late.
        if (mAudioTrack != null && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            try {
                mAudioTrack.pause();
                mAudioTrack.flush();
                mAudioTrack.play();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // Focus is requested on every resume, even with no track or one already playing.
        getAudioTrackFocus();
    }

    /**
     * audioTrack输入音频流
     */
    public void writeAudioTrack(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        // Data is dropped unless the track exists, is playing and the focus flag is set; the dump
        // sees only data that passes this gate.
        if (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING &&isHasAudioFocus()) {
            if(PCM_RECORD_TEST&&fos!=null){
                try {
                    fos.write(audioData, offsetInBytes, sizeInBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // In wireless phone mode, writes in the first MAX_INTERVAL milliseconds after
            // initAudioTrack are replaced by silence.
            if ("carplay_wireless".equals(SpeedPlayManager.getInstance().getPhoneMode())){
                currentInterval = System.currentTimeMillis() - startTime;

                // 无线连接开始后的一段时间内写入静音数据
                if (currentInterval > 0 && currentInterval <= MAX_INTERVAL) {
                    // Zero-filled array the length of audioData, so offset and size stay valid.
                    // Example: with init at 0 ms, a write at 1500 ms plays zeros, one at 2500 ms
                    // plays the real bytes, and one at exactly 0 ms elapsed also plays the real
                    // bytes.
                    byte[] temp = new byte[audioData.length];
                    mAudioTrack.write(temp, offsetInBytes, sizeInBytes);
                }else {
                    mAudioTrack.write(audioData, offsetInBytes, sizeInBytes);
                }
            }else {
                mAudioTrack.write(audioData, offsetInBytes, sizeInBytes);
            }
        }
    }

    private int getAudioTrackFocus(){
        // First notifies the head unit's AudioFocusManager, then asks Android for permanent focus
        // on the music stream through the shared listener.
        AudioFocusManager.getInstance().requestAudioFocus(4, AudioManager.STREAM_MUSIC, 1 );
        int ret;
        ret = mAM.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // On grant the flag is set and the volume ramps down to 0.2 while navigation guidance is
        // active, otherwise up to 1.0; returns 0 on grant and -1 otherwise.
        if(ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, "carplay music audio focus get successfully!");
            setHasAudioFocus(true);
            Log.d(TAG, "carplay isNavigationGuiding: " + CarplayManager.getInstance().isNavigationGuiding());
            if(CarplayManager.getInstance().isNavigationGuiding()){
                downMediaVolume();
            } else {
                upMediaVolume();
            }
            ret = 0;
        } else {
            Log.d(TAG, "carplay music audio focus get failed!");
            setHasAudioFocus(false);
            ret = -1;
        }

        return ret;
    }

    private int releaseAudioTrackFocus(){
        Log.d(TAG, "releaseAudioTrackFocus");
        AudioFocusManager.getInstance().requestAbandonAudioFocus(4, AudioManager.STREAM_MUSIC, 1 );
        // Abandoning unregisters the listener, so no further focus changes arrive until the next
        // request.
        mAM = (AudioManager) GlobalTool.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        mAM.abandonAudioFocus(mAudioFocusListener);
        setHasAudioFocus(false);
        return 0;
    }


    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener(){
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange: " + focusChange);
            switch (focusChange){
                case AudioManager.AUDIOFOCUS_GAIN:
                    // For one customer id, a delayed pause queued by a transient loss is cancelled
                    // here and in the loss and duck cases, so a quick change of focus doesn't also
                    // trigger it.
                    if("hengchangtong".equals(SolutionManager.getInstance().getCustomerId())){
                        SpeedPlayManager.getInstance().getWorkHandler().removeCallbacks(mPauseRunable);
                    }
                    setHasAudioFocus(true);
                    // Resume is dispatched on every gain; volume is raised only after a duck,
                    // since a plain transient loss left the volume unchanged.
                    informMusicResume();
                    if(isLossTransientDuck) {
                        isLossTransientDuck = false;
                        upMediaVolume();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if("hengchangtong".equals(SolutionManager.getInstance().getCustomerId())){
                        SpeedPlayManager.getInstance().getWorkHandler().removeCallbacks(mPauseRunable);
                    }
                    // A permanent loss clears the flag, so writeAudioTrack drops all data until
                    // focus is requested again.
                    setHasAudioFocus(false);
                    informMusicStop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // A transient loss leaves the focus flag set. For the one customer the
                    // runnable is removed and posted again 200 ms out, so at most one is pending;
                    // others dispatch the pause message at once.
                    if("hengchangtong".equals(SolutionManager.getInstance().getCustomerId())){
                        SpeedPlayManager.getInstance().getWorkHandler().removeCallbacks(mPauseRunable);
                        SpeedPlayManager.getInstance().getWorkHandler().postDelayed(mPauseRunable, 200);
                    }else{
                        informMusicPause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if("hengchangtong".equals(SolutionManager.getInstance().getCustomerId())){
                        SpeedPlayManager.getInstance().getWorkHandler().removeCallbacks(mPauseRunable);
                    }
                    // Mark the duck so the next gain ramps the volume back up.
                    isLossTransientDuck = true;
                    downMediaVolume();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posted by the transient-loss branch for one customer and removed by the other branches.
     */
    private Runnable mPauseRunable = new Runnable() {
        @Override
        public void run() {
        }
    };

    public void downMediaVolume(){
        Log.d(TAG, "downMediaVolume");
        // Ramps only while playing; the up-ramp is stopped first so two tasks don't both set the
        // volume.
        if(mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            stopTimer();//停止timer线程
            startDownVolTimer(this);
        }
    }

    public void upMediaVolume(){
        // Mirror of downMediaVolume: cancels a running down-ramp before starting the up-ramp.
        if(mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            stopDownVolTimer();
            startTimer(this);//执行提升音量timer线程
        }
    }

    @SuppressLint("NewApi")
    private final class UpVolumeTask extends TimerTask {
        final float max = 1.0f;
        /**
         * Always starts at 0.21. Each step adds 0.16 and sleeps 100 ms: 0.37, 0.53, 0.69, 0.85,
         * then 1.01 clamped to 1.0, so full volume comes after five steps, about half a second.
         */
        float currentVol = 0.21f;
        /**
         * Volatile because stopTimer sets it from another thread; Timer.cancel doesn't interrupt a
         * task already running, so this flag is what ends the loop.
         */
        private volatile boolean keepRun = true;
        private AudioTrackManagerMusic audioTrack = null;

        UpVolumeTask(AudioTrackManagerMusic audiotrack) {
            audioTrack = audiotrack;
        }

        @Override
        public void run() {
            while (currentVol < max && isKeepRun()) {
                currentVol += 0.16f;
                if (audioTrack != null) {
                    if (currentVol > 1.0 ) {
                        currentVol =1.0f;
                    }
                    // Goes through the manager's setVolume, which ignores the value once the track
                    // stops playing.
                    audioTrack.setVolume(currentVol);
                }
                try {
                    // An interrupt is swallowed; the loop ends only at full volume or when keepRun
                    // is cleared.
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
        }

        public boolean isKeepRun() {
            return keepRun;
        }

        public void setKeepRun(boolean keep) {
            keepRun = keep;
        }

        ;

    }

    public void startTimer(AudioTrackManagerMusic audioTrackManagerMusic) {
        try {
            // Each ramp gets a new Timer thread; the task runs once, at once, and loops inside
            // run.
            mTimer = new Timer();
            mTimerTask = new UpVolumeTask(audioTrackManagerMusic);
            mTimer.schedule(mTimerTask, 0);
        } catch (Exception e) {
            LogUtil.d(TAG, "startUpVol get exception");
            e.printStackTrace();
        }
    }

    public void stopTimer() {
        LogUtil.e(TAG, "stopTimer");
        if (null != mTimer) {
            // A loop already running exits at its next condition check, up to 100 ms later, after
            // setKeepRun below.
            mTimer.cancel();
            mTimer = null;
        }

        if (null != mTimerTask) {
            mTimerTask.setKeepRun(false);
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Set by a duck loss and cleared by the next gain, both from the focus listener.
     */
    private volatile boolean isLossTransientDuck = false;

    private void informMusicPause(){
        // Only this method sets the pause mark; informMusicStop and informMusicResume clear it.
        mIsAudioPause = true;
        MsgHandlerCenter.dispatchMessage(3012, "module_carplay");
    }

    private void informMusicStop(){
        mIsAudioPause = false;
        MsgHandlerCenter.dispatchMessage(3014, "module_carplay");
    }

    private void informMusicResume(){
        mIsAudioPause = false;
        MsgHandlerCenter.dispatchMessage(3013, "module_carplay");
    }
    private boolean hasAudioFocus;
    public boolean isHasAudioFocus(){
        return hasAudioFocus;
    }

    private void setHasAudioFocus(boolean hasFocus){
        // Messages go out only on a change, so repeated grants or losses don't resend them.
        if(hasFocus!=hasAudioFocus){
            hasAudioFocus = hasFocus;
            if(hasAudioFocus){
                MsgHandlerCenter.dispatchMessage(4533);
            }else{
                MsgHandlerCenter.dispatchMessage(4534);
            }
        }
    }

    /**
     * 下降音量Timer
     * @param audioTrackManagerMusic
     */
    public void startDownVolTimer(AudioTrackManagerMusic audioTrackManagerMusic) {
        try {
            // Like startTimer: a new Timer per ramp, with the task run once at once.
            mDownTimer = new Timer();
            mDownVolTask = new DownVolumeTask(audioTrackManagerMusic);
            mDownTimer.schedule(mDownVolTask, 0);
        } catch (Exception e) {
            LogUtil.d(TAG, "startDownVol get exception");
            e.printStackTrace();
        }
    }

    public void stopDownVolTimer() {
        LogUtil.e(TAG, "stopDownVolTimer");
        if (null != mDownTimer) {
            mDownTimer.cancel();
            mDownTimer = null;
        }

        if (null != mDownVolTask) {
            // Clearing the flag lets a running down-ramp exit at its next check, since cancel
            // alone won't stop it.
            mDownVolTask.setKeepRun(false);
            mDownVolTask.cancel();
            mDownVolTask = null;
        }
    }

    @SuppressLint("NewApi")
    private final class DownVolumeTask extends TimerTask {
        final float min = 0.2f;
        /**
         * Always starts at 1.0. Each step subtracts 0.16: 0.84, 0.68, 0.52, 0.36, then about 0.2;
         * any value below 0.2 is clamped to 0.2, so the floor comes after about five steps.
         */
        float currentVol = 1.0f;
        /**
         * Volatile for the same reason as in UpVolumeTask: stopDownVolTimer clears it from another
         * thread.
         */
        private volatile boolean keepRun = true;
        private AudioTrackManagerMusic audioTrack = null;

        DownVolumeTask(AudioTrackManagerMusic audiotrack) {
            audioTrack = audiotrack;
        }

        @Override
        public void run() {
            while (currentVol > min && isKeepRun()) {
                currentVol -= 0.16f;
                if (audioTrack != null) {
                    if (currentVol < 0.2 ) {
                        currentVol =0.2f;
                    }
                    audioTrack.setVolume(currentVol);
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
        }

        public boolean isKeepRun() {
            return keepRun;
        }

        public void setKeepRun(boolean keep) {
            keepRun = keep;
        }

        ;

    }
}
