/*
 * Plays CarPlay Siri audio through a single AudioTrack, following the same initialise, write and
 * pause cycle as the phone player, but with its own focus rules. initAudioTrack requests focus
 * only for MEDIA and rebuilds the track when the sample rate, channel setting or sample format
 * changes. writeAudioTrack forwards data only while the track is playing and hasAudioFocus is
 * true. pauseAudioTrack abandons focus at once. The isReverse product flag chooses between the
 * call-focus API and listener-based focus, and a system property can enable a raw PCM dump.
 */
package com.cyveria.apple.carplay.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.AudioTrack;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.headunit.AudioFocusManager;
import org.cyveria.mirror.headunit.PlatformName;
import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.FileUtil;

public class AudioTrackManagerSiri  {
    private static final String TAG = "AudioTrackManagerSiri";
    private static AudioTrackManagerSiri mInstance ;
    private AudioTrack mAudioTrack;
    private int mSampleRate;
    private int mChannelConfig;
    private int mSampleFormat;
    /**
     * Static, but assigned in the constructor from the Siri dump property, separate from the phone
     * player's property.
     */
    private  static boolean PCM_RECORD_TEST = false;
    private FileOutputStream fos = null;
    private File file = new File("/sdcard/carplay_jsiri_play.pcm");

    /**
     * Gates writeAudioTrack: while this is false, incoming audio is discarded.
     */
    private boolean hasAudioFocus;

    private AudioManager mAM;

    public enum EAudioTrackType {
        MEDIA,
        TTS,
    }

    /**
     * AUDIOFOCUS_LOSS clears the flag and AUDIOFOCUS_GAIN sets it again; a transient loss calls
     * informMusicPause but leaves the flag true, so writes continue.
     */
    private OnAudioFocusChangeListener mAudioFocusListener= new OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    //长时间丢失焦点,当其他应用申请的焦点为 AUDIOFOCUS_GAIN 时,
                    //会触发此回调事件,例如播放QQ音乐,网易云音乐等
                    //通常需要暂停音乐播放，若没有暂停播放就会出现和其他音乐同时输出声音
                    setHasAudioFocus(false);
                    informMusicPause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    //暂时丢失焦点,当其他应用申请AUDIOFOCUS_GAIN_TRANSIENT焦点时
                    //会触发此回调事件，例如播放短视频，拨打电话等。
                    informMusicPause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    //降低音量,当其他应用申请焦点之时不会让当前应用彻底失去焦点而是通过降低自身的音量来交出部分焦点
                    //会触发回调,例如：导航,闹钟
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    //当其他应用申请焦点之后又释放焦点会触发此回调
                    //可重新播放音乐
                    setHasAudioFocus(true);
                    informMusicResume();
                    break;

            }
        }
    };

    /**
     * isReverse comes from FileUtil.isReverseProduct, a different check from the SdReverse test
     * the phone player uses.
     */
    private boolean isReverse = FileUtil.isReverseProduct();


    private AudioTrackManagerSiri() {
        mAM = (AudioManager) GlobalTool.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);

        PCM_RECORD_TEST = "1".equals(MirrorSystemProperties.getSystemProperty("sys.quatetec.carplay.siri.audioplay.dump", "0"));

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

    public static AudioTrackManagerSiri getInstance() {
        if(mInstance == null) {
            mInstance = new AudioTrackManagerSiri();
        }
        return mInstance;
    }

    /**
     * pause and flush are not wrapped in try/catch here, so an exception from the existing track
     * propagates to the caller before any focus request or rebuild.
     */
    public void initAudioTrack(int sampleRate, int channelConfig, int sampleFormat, EAudioTrackType type) {
        if(mAudioTrack != null) {
            mAudioTrack.pause();
            mAudioTrack.flush();
        }

        // Only MEDIA requests focus; a TTS init leaves hasAudioFocus as an earlier request or the
        // listener left it, and writes pass only if it is true.
        if (EAudioTrackType.MEDIA == type) {
            getAudioTrackFocus();
        }

        // Rebuild rule: any change in rate, channels or format, or no track, rebuilds; an
        // identical repeat call reuses the paused track and only calls play again.
        if(mSampleRate != sampleRate || mChannelConfig != channelConfig ||
           mSampleFormat != sampleFormat || mAudioTrack == null) {
            int channel = 0;
            int trackMode = AudioTrack.MODE_STREAM;
            mSampleRate = sampleRate;
            mChannelConfig = channelConfig;

            mSampleFormat = sampleFormat;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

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
            Log.d(TAG, "audioMinBufSizeLocal= " + audioMinBufSizeLocal) ;
            try{
                // The voice-call stream is the default; only the listed customer on a platform
                // whose name contains "sp9853" plays through the music stream.
                int streamType = AudioManager.STREAM_VOICE_CALL;
                String platformName = PlatformName.getPlatformName();
                if ("dingwei".equals(SolutionManager.getInstance().getCustomerId()) && platformName.contains("sp9853")) {
                    streamType = AudioManager.STREAM_MUSIC;
                }
                mAudioTrack = new AudioTrack(streamType, mSampleRate,
                channel, audioFormat,
                audioMinBufSizeLocal, trackMode);
            }catch (IllegalArgumentException e) {
                mAudioTrack = null;
                e.printStackTrace();
            }
        }

        // Exceptions from play are not caught here and reach the caller.
        if(mAudioTrack != null) {
            mAudioTrack.play();
        }

    }

    /**
     * Public, unlike the phone player's version; if stop throws IllegalStateException, the track
     * is neither released nor cleared, so mAudioTrack stays non-null afterwards.
     */
    public void releaseAudioTrack(EAudioTrackType type){
        if(mAudioTrack == null) {
            return;
        }
        try{
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }


    /**
     * Focus is released only when the track was playing, and it is released even if pause throws.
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

    public void writeAudioTrack(byte[] audio, int offsetInBytes, int sizeInBytes) {
        if(mAudioTrack != null && (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
            && isHasAudioFocus()) {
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
     * The reverse path does not check the result of requestAudioFocusForCall and sets result to 1,
     * which equals AUDIOFOCUS_REQUEST_GRANTED, so it always reports success; the 0 or -1 return
     * value is ignored by initAudioTrack.
     */
    private int getAudioTrackFocus() {
        AudioFocusManager.getInstance().requestAudioFocus(6, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        int result;
        if (isReverse) {
            mAM.requestAudioFocusForCall(AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
            result = 1;
        } else {
            result = mAM.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, "audio track get successfully!");
            setHasAudioFocus(true);
            return 0;
        } else {
            Log.d(TAG, "audio track get failed!");
            setHasAudioFocus(false);
            return -1;
        }
    }

    private void informMusicPause() {
    }

    private void informMusicResume() {
    }

    /**
     * The arguments passed to AudioFocusManager match those used by getAudioTrackFocus, so the
     * request and the abandon pair up; the return value is always 0.
     */
    private int releaseAudioTrackFocus() {

        AudioFocusManager.getInstance().requestAbandonAudioFocus(6, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (isReverse) {
            mAM.abandonAudioFocusForCall();
        } else {
            mAM.abandonAudioFocus(mAudioFocusListener);
        }

        setHasAudioFocus(false);
        return 0;
    }


    public boolean isHasAudioFocus() {
        return hasAudioFocus;
    }

    public void setHasAudioFocus(boolean hasAudioFocus) {
        this.hasAudioFocus = hasAudioFocus;
    }
}
