/*
 * Creates one MediaSession lazily on the global context. Both the session's button callback and
 * MusicHeadSetReceiver end in dispatchMediaButton, which calls every registered tool in
 * registration order. PlaybackController drives the session: a stopped state deactivates it, and
 * any other state activates it. sendMediaInfo2Car works apart from the session and only sends a
 * broadcast.
 */
package org.cyveria.mirror.media.session;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.view.KeyEvent;

import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.sdk.MirrorSDKManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's media session: it holds the media-button focus while a phone plays, shows the
 * phone's now-playing data, and hands each media button to the registered tools.
 */
public class MediaButtonManager {

    private static final String TAG = "MediaButtonManager";
    private static MediaButtonManager sInstance;
    /**
     * Copy-on-write, so tools may register or unregister during a dispatch without a
     * ConcurrentModificationException. Each dispatch walks the snapshot taken when it began.
     */
    private final CopyOnWriteArrayList<IMediaButtonTool> mTools = new CopyOnWriteArrayList<>();
    private final PlaybackController mPlaybackController = new PlaybackController();
    private MediaSession mMediaSession;

    public static synchronized MediaButtonManager getInstance() {
        if (sInstance == null) {
            sInstance = new MediaButtonManager();
        }
        return sInstance;
    }

    public void setIMediaButtonTool(IMediaButtonTool tool) {
        // Null is ignored, and a tool added twice is kept once, so it still hears each button only
        // once.
        if (tool != null && !mTools.contains(tool)) {
            mTools.add(tool);
        }
    }

    public void removeIMediaButtonTool(IMediaButtonTool tool) {
        mTools.remove(tool);
    }

    public PlaybackController getPlaybackController() {
        return mPlaybackController;
    }

    /** A media button from the session or from MusicHeadSetReceiver. */
    public void dispatchMediaButton(KeyEvent keyEvent) {
        for (IMediaButtonTool tool : mTools) {
            tool.onMediaButtonEvent(keyEvent);
        }
    }

    /** Now-playing data for the vehicle, as a broadcast under the app's protocol prefix. */
    public static void sendMediaInfo2Car(Context context, int type, String title, String artist, String album,
                                         long position, long duration) {
        // The action is the SDK prefix plus ".media.info", so a prefix "a.b" gives
        // "a.b.media.info". Receivers must match that exact string.
        Intent intent = new Intent(MirrorSDKManager.getInstance().getProtocolActionPrefixName() + ".media.info");
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("artist", artist);
        intent.putExtra("album", album);
        intent.putExtra("position", position);
        intent.putExtra("duration", duration);
        context.sendBroadcast(intent);
    }

    /**
     * Synchronized so two threads cannot create two sessions. Returns null while GlobalTool has no
     * context; callers then do nothing, and the next call tries again.
     */
    private synchronized MediaSession session() {
        if (mMediaSession == null) {
            Context context = GlobalTool.getInstance().getContext();
            if (context == null) {
                return null;
            }
            mMediaSession = new MediaSession(context, TAG);
            mMediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                    KeyEvent keyEvent = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (keyEvent != null) {
                        dispatchMediaButton(keyEvent);
                    }
                    // Returning true marks every button as handled, even one without a key event,
                    // so the system's default handling does not run.
                    return true;
                }
            });
        }
        return mMediaSession;
    }

    /**
     * Plays or stops the session so that the system sends media buttons here, and shows the
     * phone's now-playing data.
     */
    public class PlaybackController {

        public void requestMediaPlay() {
            setState(PlaybackState.STATE_PLAYING, 0);
        }

        public void requestMediaStop() {
            setState(PlaybackState.STATE_STOPPED, 0);
        }

        public void requestMediaId3InfoChange(int status, String title, String artist, String album,
                                              long position, long duration) {
            MediaSession session = session();
            if (session == null) {
                return;
            }
            session.setMetadata(new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadata.METADATA_KEY_ALBUM, album)
                    .putLong(MediaMetadata.METADATA_KEY_DURATION, duration)
                    .build());
            // status goes straight into PlaybackState, so it must be one of PlaybackState's STATE_
            // values. STATE_STOPPED also deactivates the session.
            setState(status, position);
        }

        private void setState(int state, long position) {
            MediaSession session = session();
            if (session == null) {
                return;
            }
            // The listed actions are the buttons the session declares it handles. Speed 1.0 makes
            // the reported position advance in real time from the given position.
            session.setPlaybackState(new PlaybackState.Builder()
                    .setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT
                            | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_STOP)
                    .setState(state, position, 1.0f)
                    .build());
            // Any state except STATE_STOPPED, paused included, keeps the session active and keeps
            // the media-button focus here.
            session.setActive(state != PlaybackState.STATE_STOPPED);
        }
    }
}
