/*
 * Plays CarPlay phone-call audio through a single AudioTrack while keeping Android audio focus and
 * the shared AudioFocusManager in step. Callers run initAudioTrack, then writeAudioTrack for each
 * chunk, then pauseAudioTrack. initAudioTrack requests focus and rebuilds the track only when the
 * format changes. writeAudioTrack passes data only while the track is playing and hasFocus is
 * true. pauseAudioTrack gives focus back, either at once or after a 1.5 s delay on the work
 * handler. hasFocus is set by the focus request, the release, the focus listener and the delayed
 * runnable, and a system property can turn on a raw PCM dump of everything played.
 */
package com.cyveria.apple.carplay.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.AudioTrack;
import android.util.Log;

import com.cyveria.carplayjni.CarplayManager;

import java.io.File;
import java.io.FileOutputStream;

import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.headunit.AudioFocusManager;
import org.cyveria.mirror.headunit.PlatformName;
import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.FileUtil;

public class AudioTrackManagerPhone {
    private static final String TAG = "AudioTrackManagerPhone";
    /**
     * Created on the first getInstance call and then shared by every caller; the constructor is
     * private.
     */
    private static AudioTrackManagerPhone mInstance ;
    private AudioTrack mAudioTrack;
    private int mSampleRate;
    private int mChannelConfig;
    private int mSampleFormat;
    /**
     * Static, yet the constructor assigns it from a system property, so it reflects the property
     * as read when the single instance was built.
     */
    private  static boolean PCM_RECORD_TEST = false;;
    private FileOutputStream fos = null;
    /**
     * Only opened when PCM_RECORD_TEST is on; every chunk that reaches the track is also appended
     * here.
     */
    private File file = new File("/sdcard/carplay_jphone_play.pcm");

    private AudioManager mAM;

    /**
     * Gates writeAudioTrack: while this is false, incoming audio is dropped rather than queued.
     */
    private boolean hasFocus;
    /**
     * The same value is passed when requesting and when abandoning focus, so the two calls stay
     * paired; the constructor switches it to exclusive transient gain on SdReverse products.
     */
    private int mFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;

    public enum EAudioTrackType {
        MEDIA,
        TTS,
        RING,
    }
    /**
     * Posted by releaseAudioTrackFocus; when it runs it checks the call link again, and if the
     * link is still up it does nothing, so focus stays held until a later release.
     */
    private Runnable delayReleasePhoneRunnable = new Runnable() {
        @Override
        public void run() {
            if (!CarplayManager.getInstance().isLinkCallPhone()) {   //如果phone没有link上
                AudioFocusManager.getInstance().requestAbandonAudioFocus(5, 0, mFocusType);
                if (isSdReverse) {
                    mAM.abandonAudioFocusForCall();
                } else {
                    mAM.abandonAudioFocus(mAudioFocusListener);
                }
                setHasFocus(false);
                Log.d(TAG, "carplay phone audio focus release successfully!");
            }
        }
    };
    /**
     * Only AUDIOFOCUS_LOSS and AUDIOFOCUS_GAIN change hasFocus; the transient and duck losses
     * leave it true, so writes keep reaching the track during those interruptions.
     */
    private OnAudioFocusChangeListener mAudioFocusListener= new OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG,"carplay phone onAudioFocusChange: " +focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    //长时间丢失焦点,当其他应用申请的焦点为 AUDIOFOCUS_GAIN 时,
                    //会触发此回调事件,例如播放QQ音乐,网易云音乐等
                    //通常需要暂停音乐播放，若没有暂停播放就会出现和其他音乐同时输出声音
                    setHasFocus(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    //暂时丢失焦点,当其他应用申请AUDIOFOCUS_GAIN_TRANSIENT焦点时
                    //会触发此回调事件，例如播放短视频，拨打电话等。
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    //降低音量,当其他应用申请焦点之时不会让当前应用彻底失去焦点而是通过降低自身的音量来交出部分焦点
                    //会触发回调,例如：导航,闹钟
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    //当其他应用申请焦点之后又释放焦点会触发此回调
                    //可重新播放音乐
                    setHasFocus(true);
                    break;

            }

        }
    };

    /**
     * Instance field initializers run before the constructor body, so the constructor can already
     * read this to choose the focus type; it also picks between the call-focus API and the
     * listener-based API everywhere focus is requested or abandoned.
     */
    private boolean isSdReverse = FileUtil.isSdReverseProduct();


    private AudioTrackManagerPhone() {
        if (isSdReverse) {
            mFocusType = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
        }
        mAM = (AudioManager) GlobalTool.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);

        // Only the exact value "1" enables the dump; the default "0" and any other value leave it
        // off.
        PCM_RECORD_TEST = "1".equals(MirrorSystemProperties.getSystemProperty("sys.quatetec.carplay.phone.audioplay.dump", "0"));

        // A failure of createNewFile is only logged, because FileOutputStream creates the file
        // itself; if opening the stream fails, fos stays null and writeAudioTrack skips the dump.
        if(PCM_RECORD_TEST && fos == null) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                fos = new FileOutputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static AudioTrackManagerPhone getInstance() {
        if(mInstance == null) {
            mInstance = new AudioTrackManagerPhone();
        }
        return mInstance;
    }

    /**
     * Pausing and flushing the old track first drops audio still queued from the previous session
     * before focus and format are handled.
     */
    public void initAudioTrack(int sampleRate, int channelConfig, int sampleFormat, EAudioTrackType type) {
        if(mAudioTrack != null) {
            try {
                mAudioTrack.pause();
                mAudioTrack.flush();
            } catch (Exception e) {
                // The reference is dropped without being released, so the rebuild condition below
                // sees null and always creates a new track.
                mAudioTrack = null;
                Log.e(TAG, "initAudioTrack--=-=pause=-=mAudioTrack = null-=-=-==error-==--=" + e.toString());
            }
        }

        if (EAudioTrackType.MEDIA == type) {
            // MEDIA asks for focus on the voice-call stream and RING on the ring stream; TTS
            // requests no focus and relies on whatever hasFocus already holds.
            getAudioTrackFocus(AudioManager.STREAM_VOICE_CALL);
        } else if (EAudioTrackType.RING == type) {
            getAudioTrackFocus(AudioManager.STREAM_RING);
        }

        // Example: two calls with (16000, 1, 16) reuse the same track and only restart play; a
        // later call with channelConfig 2 stops, releases and rebuilds it.
        if(mSampleRate != sampleRate || mChannelConfig != channelConfig ||
           mSampleFormat != sampleFormat || mAudioTrack == null) {

            int channel = 0;
            int trackMode = AudioTrack.MODE_STREAM;
            // The raw argument is stored before the 16000 default is applied, so a caller that
            // passes 0 each time compares 0 with the stored 16000 and gets a rebuild on every
            // call.
            mSampleRate = sampleRate;
            mChannelConfig = channelConfig;

            mSampleFormat = sampleFormat;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

            // The old track is stopped and released before the new one is built, so two tracks
            // never exist at once.
            releaseAudioTrack(type);
            if (mSampleRate <= 0) {
                mSampleRate = 16000;
            }
            //声道设置
            if (mChannelConfig == 2) {
                channel = AudioFormat.CHANNEL_OUT_STEREO;
            } else if (mChannelConfig == 1) {
                channel = AudioFormat.CHANNEL_OUT_MONO;
            } else {
                channel = AudioFormat.CHANNEL_OUT_STEREO;
            }
            //采样精度
            if (mSampleFormat == 8) {
                audioFormat = AudioFormat.ENCODING_PCM_8BIT;
            } else {
                audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            }

            //计算最小缓冲区
            int audioMinBufSizeLocal = AudioTrack.getMinBufferSize(mSampleRate,
                    channel, audioFormat);
            Log.d(TAG, "audioMinBufSizeLocal= " + audioMinBufSizeLocal);
            try{
                // The output stream depends on the platform name and the customer id: one platform
                // uses the system stream, one platform and customer pair uses the music stream,
                // and every other case, including the final else, uses the voice-call stream.
                int streamType = AudioManager.STREAM_MUSIC;
                String platformName = PlatformName.getPlatformName();

                if ("sp9853i_1h10_vmm".equals(platformName)) {
                    streamType = AudioManager.STREAM_SYSTEM;
                    mAudioTrack = new AudioTrack(streamType, mSampleRate,
                            channel, audioFormat,
                            audioMinBufSizeLocal, trackMode);
                } else if ("msm8937".equals(platformName) && "hengchangtong".equals(SolutionManager.getInstance().getCustomerId())) {
                    streamType = AudioManager.STREAM_VOICE_CALL;
                    mAudioTrack = new AudioTrack(streamType, mSampleRate,
                            channel, audioFormat,
                            audioMinBufSizeLocal, trackMode);
                } else if ("msm8953".equals(platformName) && ("xiaoqiang".equals(SolutionManager.getInstance().getCustomerId()) || "guanghetong".equals(SolutionManager.getInstance().getCustomerId()))) {
                    streamType = AudioManager.STREAM_VOICE_CALL;
                    mAudioTrack = new AudioTrack(streamType, mSampleRate,
                            channel, audioFormat,
                            audioMinBufSizeLocal, trackMode);
                } else if ("sp9863a".equals(platformName) && ("lianju".equals(SolutionManager.getInstance().getCustomerId()))) {
                    Log.d(TAG, "CUSTOMER A AUDIO");
                    streamType = AudioManager.STREAM_VOICE_CALL;
                    mAudioTrack = new AudioTrack(streamType, mSampleRate,
                            channel, audioFormat,
                            audioMinBufSizeLocal, trackMode);
                } else if ("sp9863a".equals(platformName) && ("xinlian".equals(SolutionManager.getInstance().getCustomerId()))) {
                    Log.d(TAG, "customer b audio");
                    streamType = AudioManager.STREAM_MUSIC;
                    mAudioTrack = new AudioTrack(streamType, mSampleRate,
                            channel, audioFormat,
                            audioMinBufSizeLocal, trackMode);
                } else {
                    streamType = AudioManager.STREAM_VOICE_CALL;
                    mAudioTrack = new AudioTrack(streamType, mSampleRate,
                            channel, audioFormat,
                            audioMinBufSizeLocal, trackMode);
                }
                Log.d(TAG, "new-=-=-=-=-==-==--= " + mAudioTrack);
            }catch (IllegalArgumentException e) {
                mAudioTrack = null;
                e.printStackTrace();
                Log.e(TAG, "new-=-=mAudioTrack = null-=-=-==error-==--=" + e.toString());
            }
        }

        // This runs whether the track was reused or rebuilt; if play throws, the track is released
        // so that the next init builds a fresh one.
        if(mAudioTrack != null) {
            try {
                mAudioTrack.play();
                Log.d(TAG, "play-=-=-=-=-==-==--= " + mAudioTrack);
            } catch(Exception e) {
                releaseAudioTrack(null);
                Log.e(TAG, "-=-=-=-=--=-=AudioTrack.play error-=-=-=-="+e.toString());
            }
        }

    }

    /**
     * type is not used. If stop throws, the track is still released and the reference cleared.
     */
    private void releaseAudioTrack(EAudioTrackType type)  {
        if(mAudioTrack == null) {
            return;
        }
        try{
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
            Log.d(TAG, "=-=releaseAudioTrack = null-=-=-=-==--=");
        }catch (IllegalStateException e) {
            e.printStackTrace();
            mAudioTrack.release();
            mAudioTrack = null;
            Log.e(TAG, "releaseAudioTrack-=-=mAudioTrack = null-=-=-==error-==--=" + e.toString());
        }
    }


    /**
     * Focus is released even when pause throws, but only if the track was playing; a track that is
     * stopped or already paused keeps its focus.
     */
    public void pauseAudioTrack() {
        if(mAudioTrack != null && (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)) {
            try{
                mAudioTrack.pause();
            }catch(IllegalStateException e) {
                e.printStackTrace();
            }
            releaseAudioTrackFocus();
        }
    }

    /**
     * In stream mode, AudioTrack.write blocks until the bytes are queued, so the caller's thread
     * is paced by playback; the dump write comes first so the file holds exactly what was
     * submitted.
     */
    public void writeAudioTrack(byte[] audio, int offsetInBytes, int sizeInBytes) {
        if(mAudioTrack != null && (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
            && isHasFocus()) {
            if(PCM_RECORD_TEST && fos != null) {
                try {
                    fos.write(audio, offsetInBytes, sizeInBytes);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            mAudioTrack.write(audio, offsetInBytes, sizeInBytes);
        }
    }

    /**
     * On SdReverse products the result of requestAudioFocusForCall is not checked and hasFocus is
     * set to true in every case; otherwise hasFocus follows the grant result.
     */
    private void getAudioTrackFocus(int streamType) {
        AudioFocusManager.getInstance().requestAudioFocus(5, 0, mFocusType);
        if (isSdReverse) {
            mAM.requestAudioFocusForCall(streamType, mFocusType);
            setHasFocus(true);
            Log.d(TAG, "reverse carplay phone audio requestAudioFocusForCall get successfully!");
        } else {
            int result = mAM.requestAudioFocus(mAudioFocusListener, streamType, mFocusType);
            if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.d(TAG, "carplay phone audio focus get successfully!");
                setHasFocus(true);
            } else {
                Log.d(TAG, "carplay phone audio focus get failed!");
                setHasFocus(false);
            }
        }
    }



    /**
     * The release is delayed only when the customer id is one of the two listed and the call link
     * is active; in every other case focus is abandoned at once, in the same order as the delayed
     * runnable.
     */
    private int releaseAudioTrackFocus() {
        String customerId = SolutionManager.getInstance().getCustomerId();

        boolean delayRelease = false;

        if ("sinuowei".equals(customerId) || "sinuowei_rk".equals(customerId)) {
            delayRelease = true;
        }

        if (CarplayManager.getInstance().isLinkCallPhone() && delayRelease) {
            // Removing the pending runnable first keeps only one queued, so each pause restarts
            // the 1500 ms wait: pauses at 0 ms and 1000 ms give a single check at 2500 ms.
            SpeedPlayManager.getInstance().getWorkHandler().removeCallbacks(delayReleasePhoneRunnable);
            SpeedPlayManager.getInstance().getWorkHandler().postDelayed(delayReleasePhoneRunnable, 1500);
        } else {

            AudioFocusManager.getInstance().requestAbandonAudioFocus(5, 0, mFocusType);
            if (isSdReverse) {
                mAM.abandonAudioFocusForCall();
            } else {
                mAM.abandonAudioFocus(mAudioFocusListener);
            }
            setHasFocus(false);
            Log.d(TAG, "carplay phone audio focus release successfully!");
        }


        // The return value is always 0, and pauseAudioTrack ignores it.
        return 0;
    }

    public boolean isHasFocus() {
        return hasFocus;
    }

    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }
}
