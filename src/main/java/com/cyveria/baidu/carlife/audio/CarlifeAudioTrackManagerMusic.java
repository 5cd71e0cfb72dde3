/*
 * Plays PCM audio for the music channel through a single AudioTrack, and ties playback to Android
 * audio focus. initAudioTrack builds or reuses the track and then starts it. writeAudioTrack feeds
 * it, and pause/resume change both the track and the focus. The focus listener, the focus request,
 * and navigation guiding lower the volume to 20% or raise it back to full. Each volume change runs
 * as a stepped ramp on its own Timer. Focus changes are reported to the rest of the app as
 * MsgHandlerCenter messages, and a MediaSession routes headset button events to
 * MusicHeadSetReceiver.
 */
package com.cyveria.baidu.carlife.audio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cyveria.carplayjni.CarplayManager;

import java.util.Timer;
import java.util.TimerTask;

import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.headunit.AudioFocusManager;
import org.cyveria.mirror.headunit.MusicHeadSetReceiver;
import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.message.MsgHandlerCenter;
import org.cyveria.mirror.util.LogUtil;
import org.cyveria.mirror.util.LogUtils;

public class CarlifeAudioTrackManagerMusic {

    private static final String TAG = "CarlifeAudioTrackManagerMusic";
    /**
     * Size the track was built with, from AudioTrack.getMinBufferSize; it stays 0 until the first
     * track is created and is returned by getMinBufferSize.
     */
    int audioMinBufSizeLocal;
    /**
     * The last requested format is cached so initAudioTrack rebuilds the track only when rate,
     * channels or sample size change.
     */
    private int mSampleRate;
    private int mChannelConfig;
    private int mSampleFormat;
    private AudioTrack mAudioTrack;
    private AudioManager mAM;

    private static CarlifeAudioTrackManagerMusic mInstance;

    // 升降音量计时器
    private Timer mTimer;
    /**
     * The up and down ramps each own a Timer and a task; the matching stop method cancels both and
     * clears these fields.
     */
    private UpVolumeTask mTimerTask;
    private Timer mDownTimer;
    private DownVolumeTask mDownVolTask;

    /**
     * Set when focus is lost with ducking allowed, so a later focus gain knows it has to ramp the
     * volume back up; volatile because the listener writes it and other methods read it.
     */
    private volatile boolean isLossTransientDuck;

    /**
     * Gates writeAudioTrack: PCM data is dropped while this is false.
     */
    private boolean hasAudioFocus;

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            // AudioManager.AUDIOFOCUS_GAIN：获取音频焦点
            // AudioManager.AUDIOFOCUS_LOSS：完全失去音频焦点
            // AudioManager.AUDIOFOCUS_LOSS_TRANSIENT：暂时失去音频焦点当我重新获得焦点时，我可以继续播放。
            // AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK：临时失去焦点 低音。

            Log.d(TAG, "onAudioFocusChange: " + focusChange);

            // Only a transient loss leaves hasAudioFocus unchanged; a full loss clears it and a
            // gain sets it.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // For that customer id, every branch first cancels a pending delayed pause, so
                    // a gain arriving within 200 ms of a transient loss cancels that pause.
                    if ("hengchangtong".equals(SolutionManager.getInstance().getCustomerId())){
                        SpeedPlayManager.getInstance().getWorkHandler().removeCallbacks(mPauseRunable);
                    }

                    setHasAudioFocus(true);
                    informMusicResume();
                    // Undo the ducking only if this focus gain follows a can-duck loss; a plain
                    // gain keeps the current volume.
                    if (isLossTransientDuck) {
                        isLossTransientDuck = false;
                        upMediaVolume();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if ("hengchangtong".equals(SolutionManager.getInstance().getCustomerId())){
                        SpeedPlayManager.getInstance().getWorkHandler().removeCallbacks(mPauseRunable);
                    }
                    setHasAudioFocus(false);
                    informMusicStop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if ("hengchangtong".equals(SolutionManager.getInstance().getCustomerId())){
                        SpeedPlayManager.getInstance().getWorkHandler().removeCallbacks(mPauseRunable);
                        // For that customer the pause is deferred by 200 ms instead of being sent
                        // at once, which lets a quick regain cancel it.
                        SpeedPlayManager.getInstance().getWorkHandler().postDelayed(mPauseRunable,200);
                    }else {
                        informMusicPause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if ("hengchangtong".equals(SolutionManager.getInstance().getCustomerId())){
                        SpeedPlayManager.getInstance().getWorkHandler().removeCallbacks(mPauseRunable);
                    }

                    isLossTransientDuck = true;
                    downMediaVolume();
                    break;
            }
        }
    };

    /**
     * Posted with a delay on the SpeedPlayManager work handler for transient focus loss.
     */
    private Runnable mPauseRunable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Only MEDIA makes initAudioTrack request audio focus and duck under navigation; TTS builds
     * the same kind of track without either.
     */
    public enum EAudioTrackType {
        MEDIA, TTS
    }

    private CarlifeAudioTrackManagerMusic() {
        mAM = (AudioManager) GlobalTool.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Lazily creates the one shared instance; the constructor caches the AudioManager from the
     * global context.
     */
    public static CarlifeAudioTrackManagerMusic getInstance() {
        if (mInstance == null)
            mInstance = new CarlifeAudioTrackManagerMusic();
        return mInstance;
    }

    /**
     * Stops output and drops queued data on the existing track before any rebuild, then asks for
     * focus for media. If the rate, channels or format changed, or no track exists, it creates a
     * streaming STREAM_MUSIC track; otherwise it restarts the current one.
     */
    public void initAudioTrack(int sample_rate, int channel_config, int sample_format, EAudioTrackType trackType) {
        if (mAudioTrack != null) {
            mAudioTrack.pause();
            mAudioTrack.flush();
        }

        if (EAudioTrackType.MEDIA == trackType) {
            getAudioTrackFocus();
        }
        // A rate of 0 is stored as 16000 below, so a later call passing 0 again differs from the
        // cached value and recreates the track.
        if (mSampleRate != sample_rate || mChannelConfig != channel_config || mSampleFormat != sample_format || null == mAudioTrack) {
            mSampleRate = sample_rate;
            mChannelConfig = channel_config;
            mSampleFormat = sample_format;
            releaseAudioTrack(trackType);

            int sampleInHZ;
            int channelConfig;
            int audioFormat;

            if (mSampleRate <= 0) {
                mSampleRate = 16000;
            }
            sampleInHZ = mSampleRate;
            // Channel count 2 maps to stereo, 1 to mono, and any other value falls back to stereo;
            // for example 6 gives stereo.
            channelConfig = (mChannelConfig == 2) ? AudioFormat.CHANNEL_OUT_STEREO
                    : ((mChannelConfig == 1) ? AudioFormat.CHANNEL_OUT_MONO
                    : AudioFormat.CHANNEL_OUT_STEREO);
            // Only 8 selects 8-bit PCM; every other value, including 16 or 0, selects 16-bit.
            audioFormat = (mSampleFormat == 8) ? AudioFormat.ENCODING_PCM_8BIT
                    : AudioFormat.ENCODING_PCM_16BIT;
            audioMinBufSizeLocal = AudioTrack.getMinBufferSize(sampleInHZ, channelConfig, audioFormat);

            Log.d(TAG, "audioMinBufSizeLocal= " + audioMinBufSizeLocal);
            try {

                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleInHZ, channelConfig, audioFormat,
                        audioMinBufSizeLocal, AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException ex) {
                // A rejected format leaves no track, so play, write and the volume methods all
                // skip until a later successful init.
                mAudioTrack = null;
                ex.printStackTrace();
            }
        }
        if (mAudioTrack != null) {
            mAudioTrack.play();
            // If navigation is already speaking when media starts, start the track ducked.
            if (EAudioTrackType.MEDIA == trackType && isHasAudioFocus()
                    && CarplayManager.getInstance().isNavigationGuiding()) {
                downMediaVolume();
            }
        }
    }

    public int getMinBufferSize() {
        return audioMinBufSizeLocal;
    }

    /**
     * If stop throws IllegalStateException, mAudioTrack is not cleared and the old instance is
     * kept.
     */
    public void releaseAudioTrack(EAudioTrackType trackType) {
        if (null == mAudioTrack) {
            return;
        }

        try {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Volume changes are applied only while the track is playing; otherwise nothing changes and 0
     * is returned, which is also what the ramp tasks get if the track is paused mid-ramp.
     */
    public int setVolume(float vol) {
        int ret = 0;

        if (null != mAudioTrack && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            try {
                ret = mAudioTrack.setVolume(vol);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Acts only on a playing track, then gives up focus; for the "nwd" customer id focus is
     * released only when the CarPlay speech mode is 1.
     */
    public void pauseAudioTrack() {
        if (null != mAudioTrack && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            try {
                mAudioTrack.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            if ("nwd".equals(SolutionManager.getInstance().getCustomerId())) {
                if(CarplayManager.getInstance().getSpeechMode() == 1) {
                    releaseAudioTrackFocus();
                }
            } else {
                releaseAudioTrackFocus();
            }

        }
    }

    /**
     * Restarting after pause/flush discards any data still queued from before the pause. Focus is
     * requested even when no track exists or it is already playing.
     */
    public void resumeAudioTrack() {
        if (null != mAudioTrack && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            try {
                mAudioTrack.pause();
                mAudioTrack.flush();
                mAudioTrack.play();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        getAudioTrackFocus();
    }

    public void writeAudioTrack(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        // Data is silently discarded unless the track is playing and focus is held; the write is
        // blocking in stream mode.
        if (null != mAudioTrack && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && isHasAudioFocus()) {
            mAudioTrack.write(audioData, offsetInBytes, sizeInBytes);
        }
    }

    /**
     * 获取音频焦点
     *
     * @return 0 成功，-1 失败
     */
    private int getAudioTrackFocus() {
        // The app's own AudioFocusManager is notified first, then the system focus request decides
        // the result and the hasAudioFocus flag.
        int ret = -1;

        AudioFocusManager.getInstance().requestAudioFocus(4, 3, 1);
        int result = mAM.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, "carplay music audio focus get successfully!");
            ret = 0;
            setHasAudioFocus(true);

            /** 如果有导航正在播报，那么先压低音量，但是不要影响是否获取焦点*/
            if (CarplayManager.getInstance().isNavigationGuiding()) {
                downMediaVolume();
            }
        } else {
            Log.d(TAG, "carplay music audio focus get failed!");
            setHasAudioFocus(false);
        }

        return ret;
    }

    /**
     * 释放音频焦点
     *
     * @return 0
     */
    private int releaseAudioTrackFocus() {
        int ret = 0;

        // Mirrors the AudioFocusManager call in getAudioTrackFocus before abandoning the system
        // focus held by the same listener.
        AudioFocusManager.getInstance().requestAbandonAudioFocus(4, 3, 1);

        mAM = (AudioManager) GlobalTool.getInstance().getContext().
                getSystemService(Context.AUDIO_SERVICE);
        mAM.abandonAudioFocus(mAudioFocusListener);
        // Clearing the flag also makes writeAudioTrack drop incoming data until focus is requested
        // again.
        setHasAudioFocus(false);

        return ret;
    }

    /**
     * 线控管理
     */
    private MediaSession mediaSession = null;

    /**
     * Registers a media session that always reports STATE_PLAYING with the listed actions. Every
     * button event is passed to a new MusicHeadSetReceiver and reported as handled by returning
     * true.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void headSetImplApi21() {
        LogUtils.tagLog("head", "线控注册");
        Context context = GlobalTool.getInstance().getContext();
        mediaSession = new MediaSession(context, "SpeedPlayMusic");
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);

        PlaybackState.Builder stateBuilder = new PlaybackState.Builder();
        stateBuilder.setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_PAUSE |
                PlaybackState.ACTION_STOP | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SKIP_TO_NEXT |
                PlaybackState.ACTION_FAST_FORWARD);
        stateBuilder.setState(PlaybackState.STATE_PLAYING, 1, 1.0f);
        mediaSession.setPlaybackState(stateBuilder.build());


        mediaSession.setCallback(new android.media.session.MediaSession.Callback() {
            public boolean onMediaButtonEvent(@NonNull Intent mediaButtonIntent) {
                new MusicHeadSetReceiver().onReceive(GlobalTool.getInstance().getContext(), mediaButtonIntent);
                LogUtils.tagLog("head", "收到线控事件");

                return true;
            }
        }, null);
        mediaSession.setActive(true);
    }

    /**
     * Versions newer than KITKAT_WATCH, that is API 21 and up, use the MediaSession path; older
     * ones register the receiver component with AudioManager.
     */
    @SuppressWarnings("deprecation")
    private void registerHeadSetEvent() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            LogUtils.tagLog("headSet", "API_21 的线控实现");
            headSetImplApi21();
        } else {
            Context context = GlobalTool.getInstance().getContext();
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                    .registerMediaButtonEventReceiver(new ComponentName(context.getPackageName(), MusicHeadSetReceiver.class.getName()));
        }
    }

    /**
     * Undoes registerHeadSetEvent using the same version split; the session is released only if
     * one was created.
     */
    @SuppressWarnings("deprecation")
    private void unregisterHeadSetEvent() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            if (null != mediaSession) {
                mediaSession.release();
                mediaSession = null;
            }
        } else {
            Context context = GlobalTool.getInstance().getContext();
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                    .unregisterMediaButtonEventReceiver(new ComponentName(context.getPackageName(), MusicHeadSetReceiver.class.getName()));
        }
    }

    /**
     * The up ramp is stopped first so the two tasks do not set conflicting volumes at the same
     * time.
     */
    public void downMediaVolume() {
        if (null == mAudioTrack || (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)) {
            return;
        }
        stopTimer();

        /** 先将音量压低到20%，如果后续上去，那么再提高音量会有一个缓冲*/
        startDownVolTimer(this);
    }

    /**
     * Raises volume only for a playing track; the down ramp is cancelled first so it cannot pull
     * the volume back under the rising one.
     */
    public void upMediaVolume() {
        if (null == mAudioTrack || (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)) {
            return;
        }
        stopDownVolTimer();
        startTimer(this);
    }

    /**
     * The task is scheduled once with no delay; its run method loops by itself, so one schedule
     * performs the whole ramp.
     */
    public void startTimer(CarlifeAudioTrackManagerMusic instance) {
        try {
            mTimer = new Timer();
            mTimerTask = new UpVolumeTask(instance);
            mTimer.schedule(mTimerTask, 0L);
        } catch (Exception e) {
            LogUtil.d("CarlifeAudioTrackManagerMusic", "startUpVol get exception");
            e.printStackTrace();
        }
    }

    /**
     * Timer.cancel does not interrupt a task that is already running, so keepRun is cleared as
     * well, and the loop exits at its next check.
     */
    public void stopTimer() {
        LogUtil.e("CarlifeAudioTrackManagerMusic", "stopTimer");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.setKeepRun(false);
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Pause, stop and resume are reported to the CarPlay module as message codes 3012, 3014 and
     * 3013.
     */
    private void informMusicPause() {
        MsgHandlerCenter.dispatchMessage(3012, "module_carplay");
    }

    private void informMusicStop() {
        MsgHandlerCenter.dispatchMessage(3014, "module_carplay");
    }

    private void informMusicResume() {
        MsgHandlerCenter.dispatchMessage(3013, "module_carplay");
    }

    public boolean isHasAudioFocus() {
        return hasAudioFocus;
    }

    /**
     * Dispatches 4533 or 4534 on every call, even when the value does not change.
     */
    public void setHasAudioFocus(boolean hasAudioFocus) {
        this.hasAudioFocus = hasAudioFocus;

        if (hasAudioFocus) {
            MsgHandlerCenter.dispatchMessage(4533);
        } else {
            MsgHandlerCenter.dispatchMessage(4534);
        }
    }

    /**
     * Cancels any running down ramp before starting a new one, so at most one down task runs.
     */
    public void startDownVolTimer(CarlifeAudioTrackManagerMusic instance) {
        stopDownVolTimer();
        try {
            mDownTimer = new Timer();
            mDownVolTask = new DownVolumeTask(instance);
            mDownTimer.schedule(mDownVolTask, 0L);
        } catch (Exception e) {
            LogUtil.d("CarlifeAudioTrackManagerMusic", "startDownVol get exception");
            e.printStackTrace();
        }
    }

    public void stopDownVolTimer() {
        LogUtil.e("CarlifeAudioTrackManagerMusic", "stopDownVolTimer");
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer = null;
        }

        if (mDownVolTask != null) {
            mDownVolTask.setKeepRun(false);
            mDownVolTask.cancel();
            mDownVolTask = null;
        }
    }


    /**
     * Steps volume from 1.0 toward 0.2 by 0.16 every 100 ms: 0.84, 0.68, 0.52, 0.36, then about
     * 0.2. The value is clamped to exactly 0.2, so the ramp ends in about half a second.
     */
    @SuppressLint("NewApi")
    private final class DownVolumeTask extends TimerTask {
        final float min;
        float currentVol;
        private volatile boolean keepRun;
        private CarlifeAudioTrackManagerMusic audioTrack;

        DownVolumeTask(CarlifeAudioTrackManagerMusic audioTrack) {
            this.min = 0.2F;
            // The ramp always starts from full volume rather than from the track's actual current
            // volume.
            this.currentVol = 1.0F;
            this.keepRun = true;
            this.audioTrack = audioTrack;
        }

        public void run() {
            while (currentVol > min && isKeepRun()) {
                currentVol = currentVol - 0.16F;
                if (audioTrack != null) {
                    // The clamp keeps rounding error in the float steps from going below the 20%
                    // floor.
                    if (currentVol < min) {
                        currentVol = min;
                    }
                    audioTrack.setVolume(currentVol);
                }

                try {
                    Thread.sleep(100L);
                } catch (Exception ex) {
                }
            }
        }

        public boolean isKeepRun() {
            return keepRun;
        }

        public void setKeepRun(boolean keepRun) {
            this.keepRun = keepRun;
        }
    }

    /**
     * Steps volume from 0.21 up by 0.16 every 100 ms: 0.37, 0.53, 0.69, 0.85, then 1.01, which is
     * clamped to 1.0. That is five steps over about half a second.
     */
    @SuppressLint("NewApi")
    private final class UpVolumeTask extends TimerTask {
        final float max;
        float currentVol;
        private volatile boolean keepRun;
        private CarlifeAudioTrackManagerMusic audioTrack;

        UpVolumeTask(CarlifeAudioTrackManagerMusic audioTrack) {
            this.max = 1.0F;
            // The ramp always starts just above the down ramp's floor, whatever volume the track
            // is actually at.
            this.currentVol = 0.21F;
            this.keepRun = true;
            this.audioTrack = audioTrack;
        }

        public void run() {
            // The loop ends when it reaches full volume or when stopTimer clears keepRun.
            while (currentVol < max && isKeepRun()) {
                currentVol = currentVol + 0.16F;
                if (audioTrack != null) {
                    if (currentVol > max) {
                        currentVol = max;
                    }
                    audioTrack.setVolume(currentVol);
                }

                try {
                    // Interruptions are swallowed, and the loop continues until the volume limit
                    // or keepRun stops it.
                    Thread.sleep(100L);
                } catch (Exception ex) {
                }
            }
        }

        public boolean isKeepRun() {
            return keepRun;
        }

        public void setKeepRun(boolean keepRun) {
            this.keepRun = keepRun;
        }
    }
}
