/*
 * Plays Android Auto music PCM through one shared AudioTrack and ties playback to audio focus.
 * initAudioTrack rebuilds the track when the format changes, requests focus for MEDIA streams and
 * starts play. writeAudioTrack drops data unless the track is playing and focus is held. System
 * focus changes become pause, resume or stop messages to the Android Auto module, and every focus
 * flag update also dispatches a message. For two customer ids, a focus request made just after a
 * call is deferred 3 s on a work handler, and pauseAudioTrack cancels that pending request.
 */
package com.cyveria.android.auto.audio;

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

import com.cyveria.android.auto.AndroidAutoManager;

import java.io.File;
import java.io.FileOutputStream;

import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.headunit.AudioFocusManager;
import org.cyveria.mirror.headunit.MirrorKeyManager;
import org.cyveria.mirror.headunit.MusicHeadSetReceiver;
import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.message.MsgHandlerCenter;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.LogUtils;

public class AutoAudioTrackManagerMusic {
	private static final String TAG = "AutoAudioTrackManagerMusic";

	private static AutoAudioTrackManagerMusic mInstance = null;
	/**
	 * Static, but reassigned by the constructor from a system property; it gates the PCM dump in
	 * writeAudioTrack.
	 */
	private static boolean PCM_RECORD_TEST;

	/**
	 * Last format applied; initAudioTrack compares these three to decide whether the track must be
	 * rebuilt.
	 */
	private int mSampleRate;
	private int mChannelConfig;
	private int mSampleFormat;

	private AudioTrack mAudioTrack;
	/**
	 * Opened only by the constructor when the dump property is "1"; it stays null otherwise or if
	 * opening fails.
	 */
	FileOutputStream fos = null;
	File file = new File("/sdcard/auto_jmusic_play.pcm");
	/**
	 * Update through setHasAudioFocus so the matching message is sent.
	 */
	private boolean hasAudioFocus;
    /**
     * Set only by informMusicPause after a transient loss; while true, pauseAudioTrack keeps focus
     * registered so a later GAIN can deliver resume.
     */
    private boolean mIsAudioPause;
	/**
	 * Set on a duck-type loss and cleared on the next gain; volatile so writes from the focus
	 * callback thread are visible to other threads.
	 */
	private volatile boolean isLossTransientDuck;
	/**
	 * Deferred audio focus request, posted by getAudioTrackFocus() after a call for some customers.
	 */
	private Runnable requestFocusRunnable = new Runnable() {
		// Same request as the immediate branch of getAudioTrackFocus; a result of 1
		// (AUDIOFOCUS_REQUEST_GRANTED) sets the flag, any other result clears it.
		public void run() {
			AudioFocusManager.getInstance().requestAudioFocus(2, 3, 1);
			if ((1 == AutoAudioTrackManagerMusic.this.mAM.requestAudioFocus(
					AutoAudioTrackManagerMusic.this.mAudioFocusListener,
					AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)))
			{
				setHasAudioFocus(true);
				Log.d(TAG, "requestFocusRunnable android auto music audio focus get successfully!");
			} else {
				setHasAudioFocus(false);
				Log.d(TAG, "requestFocusRunnable android auto music audio focus get failed!");

			}
		}
	};
	/**
	 * Both GAIN branches resume for the two customer ids, or for others only when
	 * AndroidAutoManager reports music is not already playing; they differ only in first setting
	 * the flag. Ducking just records the state and does not change track volume.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			Log.d(TAG, "onAudioFocusChange: "+focusChange);
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					if (!AutoAudioTrackManagerMusic.this.isHasAudioFocus()) {
						AutoAudioTrackManagerMusic.this.setHasAudioFocus(true);
						if (SolutionManager.getInstance().getCustomerId().equals("tengshi")  ||  SolutionManager.getInstance().getCustomerId().equals("jinganchi") || !AndroidAutoManager.getInstance().isAndroidAutoMusicPlaying()) {
							AutoAudioTrackManagerMusic.this.informMusicResume();
						}
					}
					else {
						if (SolutionManager.getInstance().getCustomerId().equals("tengshi")  ||  SolutionManager.getInstance().getCustomerId().equals("jinganchi") || !AndroidAutoManager.getInstance().isAndroidAutoMusicPlaying()) {
							AutoAudioTrackManagerMusic.this.informMusicResume();
						}
					}

					if (AutoAudioTrackManagerMusic.this.isLossTransientDuck) {
						AutoAudioTrackManagerMusic.this.isLossTransientDuck = false;
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					AutoAudioTrackManagerMusic.this.setHasAudioFocus(false);
					AutoAudioTrackManagerMusic.this.informMusicStop();
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					// While a call runs over the link, a transient loss does not pause or set
					// mIsAudioPause.
					if (!AndroidAutoManager.getInstance().isLinkCallPhone()) {
						AutoAudioTrackManagerMusic.this.informMusicPause();
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					AutoAudioTrackManagerMusic.this.isLossTransientDuck = true;
					break;
			}
		}
	};

	/**
	 * Field initializers run in textual order, so this is assigned after the runnable and listener
	 * are built; they only read it when invoked, by which point it is set.
	 */
	private AudioManager mAM = (AudioManager) GlobalTool.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);

	/**
	 * Volume changes apply only while playing; on a paused or stopped track the call is skipped
	 * and not remembered.
	 */
	private void downMediaVolume() {
		if (mAudioTrack != null) {
			if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				mAudioTrack.setVolume(0.2f);
			}
		}
	}

	private void upMediaVolume() {
		if (mAudioTrack != null) {
			if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				mAudioTrack.setVolume(1.0f);
			}
		}
	}

	/**
	 * Pause sets mIsAudioPause; stop and resume both clear it.
	 */
	private void informMusicPause() {
        mIsAudioPause = true;
		MsgHandlerCenter.dispatchMessage(3012, "module_android_auto");
	}

	private void informMusicStop() {
        mIsAudioPause = false;
		MsgHandlerCenter.dispatchMessage(3014, "module_android_auto");
	}

	private void informMusicResume() {
        mIsAudioPause = false;
		MsgHandlerCenter.dispatchMessage(3013, "module_android_auto");
	}

	public boolean isHasAudioFocus() {
		return this.hasAudioFocus;
	}

	/**
	 * Sends a message on every call, even when the value is unchanged.
	 */
	public void setHasAudioFocus(boolean hasAudioFocus) {
		this.hasAudioFocus = hasAudioFocus;

		if (hasAudioFocus)
		{
			MsgHandlerCenter.dispatchMessage(4533);
		} else {
			MsgHandlerCenter.dispatchMessage(4534);
		}
	}

	/**
	 * Each media button intent reaching the session is forwarded to a new MusicHeadSetReceiver and
	 * consumed by returning true. State is reported as PLAYING at speed 1.0, and the session is
	 * activated only after callback and state are set.
	 */
	private void headSetImplApi21() {
		LogUtils.tagLog("head", "线控注册");
		Context context = GlobalTool.getInstance().getContext();
		this.mediaSession = new MediaSession(context, "SpeedPlayMusic");
		this.mediaSession.setFlags(1);
		PlaybackState.Builder builder = new PlaybackState.Builder();
		// OR-ed action flags the session advertises as supported.
		long supportedActions = 7 | 16 | 32 | 64 | 512;
		builder.setActions( supportedActions );
		builder.setState(PlaybackState.STATE_PLAYING, 1L, 1.0f);
		this.mediaSession.setPlaybackState(builder.build());
		this.mediaSession.setCallback(new MediaSession.Callback() {
			public boolean onMediaButtonEvent(@NonNull Intent mediaButtonIntent) {
				new MusicHeadSetReceiver().onReceive(GlobalTool.getInstance().getContext(), mediaButtonIntent);
				LogUtils.tagLog("head", "收到线控事件");
				return true;
			}
		}, null);
		this.mediaSession.setActive(true);
	}

	private void registerHeadSetEvent() {
		// SDK_INT > 20 means API 21 or later, where MediaSession is available; older systems
		// register the receiver component with AudioManager.
		if (Build.VERSION.SDK_INT > 20) {
			LogUtils.tagLog("headSet", "API_21 的线控实现");
			headSetImplApi21();
		} else {
			Context context = GlobalTool.getInstance().getContext();
			AudioManager mManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			mManager.registerMediaButtonEventReceiver(new ComponentName(context.getPackageName(), MusicHeadSetReceiver.class.getName()));
		}
	}

	/**
	 * Must take the same branch as registerHeadSetEvent; nulling the session lets a later
	 * registration create a fresh one.
	 */
	private void unregisterHeadSetEvent() {
		if (Build.VERSION.SDK_INT > 20) {
			if (this.mediaSession != null) {
				this.mediaSession.release();
				this.mediaSession = null;
			}
		} else {
			Context context = GlobalTool.getInstance().getContext();
			AudioManager mManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			mManager.unregisterMediaButtonEventReceiver(new ComponentName(context.getPackageName(), MusicHeadSetReceiver.class.getName()));
		}
	}

	/**
	 * Created on first call; later calls return the same object, so focus state and the dump
	 * stream are shared.
	 */
	public static AutoAudioTrackManagerMusic getInstance() {
		if (mInstance == null) {
			mInstance = new AutoAudioTrackManagerMusic();

		}
		return mInstance;
	}

	/**
	 * Any value but "1" disables the dump; creation or open errors are printed and leave fos null.
	 */
	private AutoAudioTrackManagerMusic() {
		String pcm_record = MirrorSystemProperties.getSystemProperty("sys.quatetec.auto.music.audioplay.dump", "0");
		PCM_RECORD_TEST = "1".equals(pcm_record);
		if (PCM_RECORD_TEST) {
			if (null == fos) {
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
	}

	public enum EAudioTrackType {
		MEDIA, TTS
	}


	/**
	 * Order matters: the old track is paused and flushed to drop buffered audio, focus is
	 * requested before rebuilding, and play runs last. Example: a repeat call with 48000/2/16 and
	 * a live track only flushes and replays; switching to channel 1 releases it and builds a mono
	 * track.
	 */
	public void initAudioTrack(int sampleRate, int channelConfig, int sampleFormat, EAudioTrackType type) {

		MirrorKeyManager.getInstance().removeCheckAutoFocusHandlerMessage();
		this.mIsAudioPause = false;
		if (mAudioTrack != null) {
			mAudioTrack.pause();
			mAudioTrack.flush();
		}

		if (EAudioTrackType.MEDIA == type) {
			getAudioTrackFocus();
		}

		if (this.mSampleRate != sampleRate || this.mChannelConfig != channelConfig || this.mSampleFormat != sampleFormat || mAudioTrack == null) {
			this.mSampleRate = sampleRate;
			this.mChannelConfig = channelConfig;
			this.mSampleFormat = sampleFormat;
			releaseAudioTrack(type);
			// The stored rate becomes 16000, so a later call with 0 compares unequal and rebuilds
			// again.
			if (this.mSampleRate <= 0) {
				this.mSampleRate = 16000;
			}
			int EXMusicAudioChannel;
			int STREAM_TYPE_MULTIMEDIA = AudioManager.STREAM_MUSIC;
			// 2 gives stereo, 1 mono, any other value stereo; sample format 8 gives 8-bit PCM,
			// anything else 16-bit.
			if (this.mChannelConfig == 2) {
				EXMusicAudioChannel = AudioFormat.CHANNEL_OUT_STEREO;
			} else if (this.mChannelConfig == 1) {
				EXMusicAudioChannel = AudioFormat.CHANNEL_OUT_MONO;
			} else { EXMusicAudioChannel = AudioFormat.CHANNEL_OUT_STEREO; }
			int EXMusicAudioFormat;
			if (mSampleFormat == 8) {
				EXMusicAudioFormat = AudioFormat.ENCODING_PCM_8BIT;
			} else { EXMusicAudioFormat = AudioFormat.ENCODING_PCM_16BIT; }
			// If the size or format is invalid, the constructor throws IllegalArgumentException,
			// leaving mAudioTrack null so play and writes are skipped.
			int audioMinBufSizeLocal = AudioTrack.getMinBufferSize(this.mSampleRate, EXMusicAudioChannel, EXMusicAudioFormat);
			Log.d(TAG, "audioMinBufSizeLocal= " + audioMinBufSizeLocal);
			try {
				// Mode 1 is AudioTrack.MODE_STREAM; data arrives later through writeAudioTrack.
				this.mAudioTrack = new AudioTrack(STREAM_TYPE_MULTIMEDIA, this.mSampleRate, EXMusicAudioChannel, EXMusicAudioFormat, audioMinBufSizeLocal, 1);
			} catch (IllegalArgumentException e) {
				this.mAudioTrack = null;
				e.printStackTrace();
			}

		}

		if (mAudioTrack != null) {
			mAudioTrack.play();
		}
	}

	/**
	 * type is not consulted. If stop throws IllegalStateException, release is skipped and the
	 * reference is kept.
	 */
	public void releaseAudioTrack(EAudioTrackType type) {
		if (mAudioTrack == null) {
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
	 * Returns 0 without a track or when not playing; otherwise the AudioTrack.setVolume result.
	 */
	public int setVolume(float volume) {
		if (mAudioTrack == null) {
			return 0;
		}
		if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING ) {
			return 0;
		}
		try {
			return mAudioTrack.setVolume(volume);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The deferred focus request is cancelled first so it cannot regain focus after this pause.
	 * Focus is released only when no transient-loss pause is pending; releasing also sends stop.
	 */
	public void pauseAudioTrack() {
		if ( "tengshi".equals(SolutionManager.getInstance().getCustomerId()) || "jinganchi".equals(SolutionManager.getInstance().getCustomerId())) {
			SpeedPlayManager.getInstance().getWorkHandler().removeCallbacks(requestFocusRunnable);
		}
		Log.d(TAG, "pauseAudioTrack getPlayState=" + (mAudioTrack != null ? mAudioTrack.getPlayState() : -1) + "  mIsAudioPause=" + mIsAudioPause);
		if (mAudioTrack == null) {
			return ;
		}
		if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			return;
		}
		try {
			mAudioTrack.pause();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
        if(!mIsAudioPause) {
            releaseAudioTrackFocus();
        }
	}

	/**
	 * Pause and flush discard stale samples before restarting. Focus is requested even when the
	 * track is null or already playing.
	 */
	public void resumeAudioTrack() {
		if( mAudioTrack != null && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING ) {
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

	/**
	 * Data is silently dropped unless all three checks pass; the dump is written before the track
	 * so both get identical bytes.
	 */
	public void writeAudioTrack(byte[] audioData, int offsetInBytes, int sizeInBytes) {
		if (mAudioTrack == null) {
			return;
		}
		if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			return;
		}
		if (!isHasAudioFocus()) {
			return;
		}
		if (PCM_RECORD_TEST) {
			if (null != fos) {
				try {
					fos.write(audioData, offsetInBytes, sizeInBytes);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		mAudioTrack.write(audioData, offsetInBytes, sizeInBytes);
	}

	/**
	 * Returns 0 when granted, -1 when refused or deferred. Deferral removes any pending runnable
	 * before posting, so repeated calls leave only one request due 3000 ms later.
	 */
	public int getAudioTrackFocus() {
		boolean isFormerCalling = AndroidAutoManager.getInstance().isFormerCalling();

		if( ("tengshi".equals(SolutionManager.getInstance().getCustomerId()) || "jinganchi".equals(SolutionManager.getInstance().getCustomerId())) && isFormerCalling){
			Log.d(TAG, "getAudioTrackFocus requestFocusRunnable delayed 3000");
			SpeedPlayManager.getInstance().getWorkHandler().removeCallbacks(requestFocusRunnable);
			SpeedPlayManager.getInstance().getWorkHandler().postDelayed(requestFocusRunnable, 3000L);
			return -1;
		}

		AudioFocusManager.getInstance().requestAudioFocus(2, 3, 1);
		if (1 == this.mAM.requestAudioFocus(this.mAudioFocusListener,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN)) {
			setHasAudioFocus(true);
			Log.d(TAG, "android auto music audio focus get successfully!");
			return 0;
		} else {
			setHasAudioFocus(false);
			Log.d(TAG, "android auto music audio focus get failed!");
			return -1;
		}
	}

	/**
	 * Abandons focus in both AudioFocusManager and the system AudioManager, clears the flag and
	 * sends stop; always returns 0.
	 */
	private int releaseAudioTrackFocus() {
		Log.d(TAG, "releaseAudioTrackFocus");

		AudioFocusManager.getInstance().requestAbandonAudioFocus(2, 3, 1);
		this.mAM = (AudioManager) GlobalTool.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
		this.mAM.abandonAudioFocus(this.mAudioFocusListener);
		setHasAudioFocus(false);
		informMusicStop();
		return 0;
	}

	/**
	 * Created by headSetImplApi21, released and cleared by unregisterHeadSetEvent.
	 */
	private MediaSession mediaSession = null;
}
