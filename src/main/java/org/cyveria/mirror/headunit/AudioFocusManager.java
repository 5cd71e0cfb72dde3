/*
 * Relays audio focus requests and releases from the mirroring modes to every ICoreMirrorTool
 * listener registered with SpeedPlayManager. A lazily created singleton is obtained through
 * getInstance. Each request method logs a readable label for the mode, then calls the matching
 * listener method on every listener in the shared list. The listeners' boolean results are
 * ignored; the return value only tells whether any listener was present.
 */
package org.cyveria.mirror.headunit;

import android.util.Log;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioFocusManager {
	public static final int MODE_AA_ALT = 1;
	public static final int MODE_AA_MUSIC = 2;
	public static final int MODE_CARPLAY_ALT = 3;
	public static final int MODE_CARPLAY_MUSIC = 4;
	public static final int MODE_CARPLAY_PHONE = 5;
	public static final int MODE_CARPLAY_SIRI = 6;
	private static final String TAG = "AudioFocusManager";
	private static volatile AudioFocusManager instance;
	private static final Object mLock = new Object();

	private AudioFocusManager() {
	}

	/**
	 * The volatile field lets later callers skip the lock. The second null check, made while
	 * holding mLock, stops two first callers from each creating an instance.
	 */
	public static AudioFocusManager getInstance() {
		if (instance == null) {
			synchronized(mLock) {
				if (instance == null) {
					instance = new AudioFocusManager();
				}
			}
		}
		return instance;
	}

	public boolean requestAudioFocus(int mode, int streamType, int durationHint) {
		String moduleInfo = "";
		// The label is used only in the log. A mode outside 1 to 6 logs an empty label but is
		// still forwarded unchanged.
		switch(mode) {
		case 1:
			moduleInfo = "android auto alt";
			break;
		case 2:
			moduleInfo = "android auto music";
			break;
		case 3:
			moduleInfo = "carplay alt";
			break;
		case 4:
			moduleInfo = "carplay music";
			break;
		case 5:
			moduleInfo = "carplay phone";
			break;
		case 6:
			moduleInfo = "carplay siri";
		}

		Log.d(TAG, "requestAudioFocus: " + moduleInfo + " :  | " + "mode" + " = "
				+ mode + " | " + "streamType" + " = " + streamType + " | "
				+ "durationHint" + " = " + durationHint);
		CopyOnWriteArrayList<ICoreMirrorTool> listenerList = SpeedPlayManager
				.getInstance().getCoreMirrorToolList();
		// Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed during
		// dispatch do not affect this loop. With three listeners, all three are called and true is
		// returned, even if every one of them returns false.
		if (listenerList != null && listenerList.size() > 0) {
			Iterator iterator = listenerList.iterator();
			while (iterator.hasNext()) {
				ICoreMirrorTool listener = (ICoreMirrorTool) iterator.next();
				listener.onRequestAudioFocus(mode, streamType, durationHint);
			}
			return true;
		}
		return false;
	}

	public boolean requestAbandonAudioFocus(int mode, int streamType,
			int durationHint) {
		String moduleInfo = "";
		switch(mode) {
		case 1:
			moduleInfo = "android auto alt";
			break;
		case 2:
			moduleInfo = "android auto music";
			break;
		case 3:
			moduleInfo = "carplay alt";
			break;
		case 4:
			moduleInfo = "carplay music";
			break;
		case 5:
			moduleInfo = "carplay phone";
			break;
		case 6:
			moduleInfo = "carplay siri";
		}

		Log.d(TAG, "requestAbandonAudioFocus: " + moduleInfo + " :  | "
				+ "mode" + " = " + mode + " | " + "streamType" + " = "
				+ streamType + " | " + "durationHint" + " = " + durationHint);
		CopyOnWriteArrayList<ICoreMirrorTool> listenerList = SpeedPlayManager
				.getInstance().getCoreMirrorToolList();
		if (listenerList != null && listenerList.size() > 0) {
			Iterator iterator = listenerList.iterator();
			while (iterator.hasNext()) {
				ICoreMirrorTool listener = (ICoreMirrorTool) iterator.next();
				listener.onRequestAbandonAudioFocus(mode, streamType, durationHint);
			}
			return true;
		}
		return false;
	}
}
