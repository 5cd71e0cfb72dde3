/*
 * Holds one process-wide AudioManager handle and asks the system for lasting music-stream audio
 * focus, or gives it back, through a single shared listener. getInstance builds the object lazily
 * from GlobalTool's context, and requestAudioFocus maps the system result onto 0 for granted and
 * -1 for anything else.
 */
package org.cyveria.mirror.headunit;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import org.cyveria.mirror.core.GlobalTool;

public class SpeedPlayAudioFocusManager {

	private static final String TAG = "SpeedPlayAudioFocusManager";
	
	private static final Object mLock = new Object();
	
	/**
	 * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
	 * instance, not a half-constructed one.
	 */
	private static volatile SpeedPlayAudioFocusManager instance = null;
	
	private AudioManager mAM;
	
	private SpeedPlayAudioFocusManager(){
		mAM = (AudioManager) GlobalTool.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
	}
	
	public static SpeedPlayAudioFocusManager getInstance() {
		if(instance == null){
			synchronized (mLock) {
			    if(instance == null){
			    	instance = new SpeedPlayAudioFocusManager();
			    }
            }
		}
		return instance;
	}
	
	public int requestAudioFocus() {
		int audioFocusState = mAM.requestAudioFocus(mAudioFocusListener,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if(audioFocusState == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
			Log.d(TAG, "audio track get successfully!");
			return 0;
		}else{
			Log.d(TAG, "audio track get failed!");
			return -1;
		}
	}
	
	public int abandonAudioFocus() {
		mAM.abandonAudioFocus(mAudioFocusListener);
		return 0;
	}
	
	/**
	 * The same listener object is passed to requestAudioFocus and abandonAudioFocus, which lets
	 * AudioManager match the release to the earlier request.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener(){

		@Override
		public void onAudioFocusChange(int focusChange) {
			switch(focusChange){
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					break;
				case AudioManager.AUDIOFOCUS_GAIN:
					break;
			}			
		}
		
	};
}
