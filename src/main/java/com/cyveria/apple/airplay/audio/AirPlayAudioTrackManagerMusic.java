/*
 * Plays a streamed PCM music track through a single shared Android AudioTrack and keeps it tied to
 * audio focus. initAudioTrack builds or reuses the track, and writeAudioTrack feeds it only while
 * it is playing and hasAudioFocus is set. Focus is requested and abandoned both through
 * AudioFocusManager and through the system AudioManager. The focus listener turns focus changes
 * into pause, stop or resume messages for module_airplay. Helpers register or release a
 * media-button receiver, choosing MediaSession or the legacy API by SDK level.
 */
package com.cyveria.apple.airplay.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cyveria.android.auto.AndroidAutoManager;

import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.headunit.AudioFocusManager;
import org.cyveria.mirror.headunit.MusicHeadSetReceiver;
import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.message.MsgHandlerCenter;
import org.cyveria.mirror.util.LogUtils;

public class AirPlayAudioTrackManagerMusic {

    private static final String TAG = "AirPlayAudioTrackManagerMusic";
    private int mSampleRate;
    private int mChannelConfig;
    private int mSampleFormat;
    private AudioTrack mAudioTrack;

    private static AirPlayAudioTrackManagerMusic mInstance = null;
    private volatile boolean isLossTransientDuck;//是否发生可降低音量的短暂焦点丢失

    private AirPlayAudioTrackManagerMusic(){}

    /**
     * Creates the instance on first call, which also runs the mAM field initializer, so GlobalTool
     * must already hold a context by then.
     */
    public static AirPlayAudioTrackManagerMusic getInstance(){
        if(mInstance==null){
            mInstance = new AirPlayAudioTrackManagerMusic();
        }
        return mInstance;
    }

    /**
     *
     * @param sampleRateLocal
     * @param channelConfigLocal 声道数：1为单声道，其他按立体声处理
     * @param sampleFormatLocal 仅支持8 bit、16 bit
     *
     * 根据参数重新创建mAudioTrack对象
     */
    public void initAudioTrack(int sampleRateLocal, int channelConfigLocal, int sampleFormatLocal, EAudioTrackType audioTrackType){
        // Pausing and then flushing drops any audio still queued from the previous stream, whether
        // the track is reused or rebuilt below.
        if (mAudioTrack != null) {
            mAudioTrack.pause();
            mAudioTrack.flush();
        }
        // Only MEDIA tracks request focus here; a TTS track is set up without touching focus.
        if(EAudioTrackType.MEDIA == audioTrackType){
            getAudioTrackFocus();
        }
        // The track is rebuilt only when rate, channel count or sample size changed, or when no
        // track exists; otherwise the flushed track is just restarted.
        if(mSampleRate != sampleRateLocal || mChannelConfig != channelConfigLocal || mSampleFormat != sampleFormatLocal || mAudioTrack == null){
            mSampleRate = sampleRateLocal;
            mChannelConfig = channelConfigLocal;
            mSampleFormat = sampleFormatLocal;
            releaseAudioTrack(audioTrackType);
            //初始化AudioTrack
            if(mSampleRate <= 0) {
                mSampleRate = 16000;
            }
            int encodingLocal;
            int channelConfigLocal2;
            // Any channel value other than 1 gives stereo, for example 2 or 6 both map to
            // CHANNEL_OUT_STEREO.
            if(mChannelConfig == 2) {
                channelConfigLocal2 = AudioFormat.CHANNEL_OUT_STEREO;
            }
            else if(mChannelConfig == 1) {
                channelConfigLocal2 = AudioFormat.CHANNEL_OUT_MONO;
            }
            else{
                channelConfigLocal2 = AudioFormat.CHANNEL_OUT_STEREO;
            }
            // For example 44100, 2, 16 gives a stereo PCM 16-bit track, and any size other than 8
            // is treated as 16-bit.
            if(sampleFormatLocal == 8) {
                encodingLocal = AudioFormat.ENCODING_PCM_8BIT;
            }
            else {
                encodingLocal = AudioFormat.ENCODING_PCM_16BIT;
            }
            int audioMinBufSizeLocal = AudioTrack.getMinBufferSize(mSampleRate, channelConfigLocal2, encodingLocal);
            Log.d(TAG, "audioMinBufSizeLocal= " + audioMinBufSizeLocal);
            try
            {
                // The buffer is the platform minimum, and a bad parameter set makes the
                // constructor throw; in that case the track stays null, play is skipped and later
                // writes do nothing.
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channelConfigLocal2, encodingLocal, audioMinBufSizeLocal, AudioTrack.MODE_STREAM);
            }
            catch (IllegalArgumentException e) {
                mAudioTrack = null;
                e.printStackTrace();
            }
        }
        if(mAudioTrack != null) {
            mAudioTrack.play();
        }
    }

    /**
     *
     * @param audioTrackType
     * 停止并释放AudioTrack
     */
    public void releaseAudioTrack(EAudioTrackType audioTrackType){
        if (mAudioTrack == null) {
            return;
        }
        try
        {
            // If stop throws, release and the null assignment are skipped, so the old track stays
            // in mAudioTrack.
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @param volume
     *        设置音量
     */
    public int setVolume(float volume) {
        int ret = 0;
        // Returns 0 without changing anything when there is no track or it is not playing;
        // otherwise it returns the AudioTrack status code.
        if(mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            try {
                ret = mAudioTrack.setVolume(volume);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                ret = 0;
            }
        }
        return ret;
    }
    /**
     * 暂停AudioTrack播放，同时abondAudioFocus
     */
    public void pauseAudioTrack(){
        // For this customer id a focus request may still be pending after a call; cancelling it
        // keeps a paused track from regaining focus later.
        if("tengshi".equals(SolutionManager.getInstance().getCustomerId()) ){
            SpeedPlayManager.getInstance().getWorkHandler().removeCallbacks(requestFocusRunnable);
        }

        // Focus is released only if the track was actually playing, so pausing an idle track
        // leaves focus as it is.
        if(mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
            try
            {
                mAudioTrack.pause();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            releaseAudioTrackFocus();
        }
    }

    /**
     * 恢复AudioTrack的播放，同时requst AudioFocus
     */
    public void resumeAudioTrack(){
        if(mAudioTrack != null && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING){
            try{
                mAudioTrack.pause();        //先调用pause，否则flush无效
                mAudioTrack.flush();
                mAudioTrack.play();
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // Focus is requested even when the track was already playing or is null.
        getAudioTrackFocus();
    }

    /**
     *
     * @param audioData
     * @param offsetInBytes
     * @param sizeInBytes
     * 向AudioTrack中写入数据
     * 当且仅当有权限且当前AudioTrack在播放时
     */
    public void writeAudioTrack(byte[] audioData, int offsetInBytes, int sizeInBytes){
        // Data arriving while the track is not playing or focus is missing is dropped, not
        // buffered; in stream mode the write blocks until the track accepts the bytes.
        if(mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            if(isHasAudioFocus()) {
                mAudioTrack.write(audioData,offsetInBytes, sizeInBytes);
            }
        }
    }

    /**
     * Returns 0 when the system grants focus and -1 when it refuses or the request is deferred;
     * the result also sets hasAudioFocus, which gates writeAudioTrack.
     */
    private int getAudioTrackFocus(){

        int ret = -1;
        boolean calling = AndroidAutoManager.getInstance().isFormerCalling();
        // While a former call is still active for this customer, the request is postponed by 3000
        // ms. Removing the earlier callback first leaves at most one pending request.
        if( "tengshi".equals(SolutionManager.getInstance().getCustomerId()) && calling){
            SpeedPlayManager.getInstance().getWorkHandler().removeCallbacks(requestFocusRunnable);
            SpeedPlayManager.getInstance().getWorkHandler().postDelayed(requestFocusRunnable, 3000);
            return ret;
        }
        AudioFocusManager.getInstance().requestAudioFocus(AudioAttributes.CONTENT_TYPE_MUSIC, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        ret = mAM.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN );
        if( ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            setHasAudioFocus(true);
            ret = 0;
            Log.d(TAG, "android auto music audio focus get successfully!");
        }
        else{
            setHasAudioFocus(false);
            ret = -1;
            Log.d(TAG, "android auto music audio focus get failed!");
        }
        return ret;
    }

    /**
     * Does the same two-step focus request as getAudioTrackFocus but reports nothing back; it runs
     * on the SpeedPlayManager work handler.
     */
    private Runnable requestFocusRunnable = new Runnable() {
        @Override
        public void run() {
            AudioFocusManager.getInstance().requestAudioFocus(AudioAttributes.CONTENT_TYPE_MUSIC, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            int ret =  mAM.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN );
            if(ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                setHasAudioFocus(true);
                Log.d(TAG, "android auto music audio focus get successfully!");
            }
            else{
                setHasAudioFocus(false);
                Log.d(TAG, "android auto music audio focus get failed!");
            }
        }
    };

    private int releaseAudioTrackFocus( ){

        // Focus is abandoned on both paths it was requested through, and mAM is refreshed from the
        // current context.
        AudioFocusManager.getInstance().requestAbandonAudioFocus(AudioAttributes.CONTENT_TYPE_MUSIC, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        AudioManager audioManager = (AudioManager) GlobalTool.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        mAM = audioManager;
        audioManager.abandonAudioFocus(mAudioFocusListener);
        setHasAudioFocus(false);
        return 0;
    }

    /**
     * Fields are initialized in declaration order when the singleton is built; the runnable and
     * getAudioTrackFocus read mAM only later, when they run.
     */
    private AudioManager mAM = (AudioManager) GlobalTool.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange: "+ focusChange);
            switch (focusChange) {
                // Permanent loss clears the write gate and sends the stop message. Transient loss
                // sends only the pause message, and not during a linked phone call. A duck-type
                // loss just records the flag.
                case AudioManager.AUDIOFOCUS_LOSS:
                    breakLatestFocus();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    getNewFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if(!AndroidAutoManager.getInstance().isLinkCallPhone()){
                        informMusicPause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    breakTransientFocus();
                    break;
            }
        }
    };

    private MediaSession mediaSession = null;

    //获得音频焦点
    private void getNewFocus(){
        // Restoring focus reopens writes; resume is sent only when Android Auto music is not
        // already playing.
        if(!isHasAudioFocus()){
            setHasAudioFocus(true);
        }
        if(!AndroidAutoManager.getInstance().isAndroidAutoMusicPlaying()){
            informMusicResume();
        }

        if(isLossTransientDuck){
            isLossTransientDuck = false;
        }
    }

    //可降低音量的短暂焦点丢失
    private void breakTransientFocus(){
        // Only records the duck state; the volume is not lowered here, and getNewFocus clears the
        // flag when focus returns.
        isLossTransientDuck = true;
    }

    private void breakLatestFocus(){

        setHasAudioFocus(false);

        informMusicStop();
    }

    /**
     * Both volume helpers act only on a playing track; 0.2 gives ducked playback and 1.0 gives
     * full volume.
     */
    private void downMediaVolume(){
        if(mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            mAudioTrack.setVolume(0.2f);
        }
    }

    private void upMediaVolume(){
        if(mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
            mAudioTrack.setVolume(1.0f);
        }
    }

    private void informMusicPause() {
        MsgHandlerCenter.dispatchMessage(3012, "module_airplay");
    }

    private void informMusicStop() {
        MsgHandlerCenter.dispatchMessage(3014, "module_airplay");
    }

    private void informMusicResume() {
        MsgHandlerCenter.dispatchMessage(3013, "module_airplay");
    }

    /**
     * Public so other code can set or clear the write gate directly; the focus methods and
     * listener keep it in step with system focus.
     */
    private boolean hasAudioFocus;
    public boolean isHasAudioFocus() {
        return hasAudioFocus;
    }

    public void setHasAudioFocus(boolean hasAudioFocus) {
        this.hasAudioFocus = hasAudioFocus;
    }

    /**
     * MEDIA makes initAudioTrack request focus, and TTS does not.
     */
    public enum EAudioTrackType{
        MEDIA,
        TTS;
    }

    private void headSetImplApi21(){
        LogUtils.tagLog("head","线控注册");
        Context context = GlobalTool.getInstance().getContext();

        // The session claims media buttons and reports a playing state with every transport
        // action, so button events are routed to it.
        mediaSession =  new MediaSession(context,"SpeedPlayMusic");
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS );

        PlaybackState.Builder builder = new PlaybackState.Builder();
        builder.setActions(PlaybackState.ACTION_STOP | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY
                | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SKIP_TO_NEXT
                | PlaybackState.ACTION_FAST_FORWARD | PlaybackState.ACTION_PLAY_PAUSE);
        builder.setState(PlaybackState.STATE_PLAYING, 1, 1.0f);
        mediaSession.setPlaybackState(builder.build());

        MediaSession.Callback callback = new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(@NonNull Intent mediaButtonIntent) {
                MusicHeadSetReceiver musicHeadSetReceiver = new MusicHeadSetReceiver();
                musicHeadSetReceiver.onReceive(GlobalTool.getInstance().getContext(),mediaButtonIntent);
                LogUtils.tagLog("head","收到线控事件");
                return true;
            }
        };

        // With a null handler the callbacks arrive on the looper of the thread that makes this
        // call.
        mediaSession.setCallback(callback,null);

        mediaSession.setActive(true);
    }
    private void registerHeadSetEvent(){

        // API 21 and above use MediaSession; older levels register MusicHeadSetReceiver as the
        // media-button component.
        if( Build.VERSION.SDK_INT > 20){
            LogUtils.tagLog("headSet","API_21 的线控实现");
            headSetImplApi21();
        }else {
            Context context = GlobalTool.getInstance().getContext();
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            ComponentName componentName = new ComponentName(context.getPackageName(),
                    MusicHeadSetReceiver.class.getName());

            audioManager.registerMediaButtonEventReceiver(componentName);
        }
    }

    private void unregisterHeadSetEvent(){
        if( Build.VERSION.SDK_INT > 20){
            // Releasing and clearing the session lets a later registration create a new one.
            if( mediaSession !=  null){
                mediaSession.release();
                mediaSession = null;
            }
        }else {
            Context context = GlobalTool.getInstance().getContext();
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            ComponentName componentName = new ComponentName(context.getPackageName(),
                    MusicHeadSetReceiver.class.getName());

            // Uses the same component name as registerHeadSetEvent so the matching legacy
            // registration is removed.
            audioManager.unregisterMediaButtonEventReceiver(componentName);
        }
    }
}
