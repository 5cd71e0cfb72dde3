/*
 * Turns head-unit key events into commands for a connected phone projection session, either
 * Android Auto or CarPlay. A KeyEvent reaches notifyKeyEventChange, which queues the work on one
 * background HandlerThread. There the key code is mapped, sometimes to the local codes 1501/1502
 * for knob turns, and passed to sendKeyEventRequest. That method reads the phone mode from
 * SpeedPlayManager and picks the Android Auto or CarPlay handler. Android Auto keys go out as a
 * press followed by a release. CarPlay keys become media, telephone, Siri, UI or command-sender
 * calls. A play key on Android Auto also schedules a delayed audio-focus check on the same thread.
 */
package org.cyveria.mirror.headunit;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.KeyEvent;

import com.cyveria.android.auto.AndroidAutoCmdSender;
import com.cyveria.android.auto.AndroidAutoManager;
import com.cyveria.android.auto.audio.AutoAudioTrackManagerMusic;
import com.cyveria.carplayjni.CarplayCmdSender;
import com.cyveria.carplayjni.CarplayConstants;
import com.cyveria.carplayjni.CarplayManager;

public class MirrorKeyManager {
    private static final String TAG = "MirrorKeyManager";

    /**
     * Background thread created once in the constructor; no shown code quits it, so it serves this
     * singleton for as long as the instance exists.
     */
    private HandlerThread mInstallThread;
    private Handler mInstallHandler;
    /**
     * Shares mInstallHandler's looper, so the delayed audio-focus check and key handling run one
     * after another on the same thread and never in parallel.
     */
    private Handler mCheckAutoFocusHandler;
    /**
     * Passed as the first argument of every Android Auto knob event, with a delta of +1 or -1.
     */
    private final int KEYCODE_ROTARY_CONTROLLER = 65536;

    /**
     * Volatile so the double-checked read in getInstance sees a fully built instance without
     * taking the lock.
     */
    private static volatile MirrorKeyManager instance;
    private static final Object mLock = new Object();

    /**
     * Double-checked locking: the second null test inside the lock stops two racing first callers
     * from each building an instance and starting a thread.
     */
    public static MirrorKeyManager getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new MirrorKeyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way in; building the instance starts the background
     * thread and binds both handlers to its looper.
     */
    private MirrorKeyManager() {
        mInstallThread = new HandlerThread(TAG);
        mInstallThread.start();
        mInstallHandler = new Handler(mInstallThread.getLooper());
        mCheckAutoFocusHandler = new Handler(mInstallThread.getLooper());
    }

    /**
     * Returns at once and does the mapping on the background thread. Events that arrive while
     * SpeedPlayManager reports no connection are dropped when the queued task runs, not when it is
     * posted.
     */
    public void notifyKeyEventChange(KeyEvent keyEvent) {
        if (keyEvent == null) {
            return;
        }

        Log.d(TAG, "notifyKeyEventChange: "+keyEvent.toString());
        mInstallHandler.post(new Runnable() {
            @Override
            public void run() {
                // Connection is checked again here because it may change between posting and
                // running.
                if (null == keyEvent || !SpeedPlayManager.getInstance().isConnected()) {
                    return;
                }

                int keyCode = keyEvent.getKeyCode();
                int currentAction = keyEvent.getAction();
                // Back is the only key whose ACTION_DOWN is used. On Android Auto each raw down
                // and up is forwarded as its own press (1) or release (0), so the phone sees the
                // real hold time. In any other mode only the release triggers a single back
                // command.
                if(KeyEvent.KEYCODE_BACK == keyCode)  {
                    if (SpeedPlayManager.getInstance().isConnected()) {
                        String phoneMode = SpeedPlayManager.getInstance().getPhoneMode();
                        if ("auto_wired".equals(phoneMode) || "auto_wireless".equals(phoneMode)) {
                            if (currentAction == KeyEvent.ACTION_DOWN) {
                                AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_BACK, 1);
                            } else if (KeyEvent.ACTION_UP == currentAction) {
                                AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_BACK, 0);
                            }
                        } else if (KeyEvent.ACTION_UP == currentAction) {
                            sendKeyEventRequest(KeyEvent.KEYCODE_BACK);
                        }
                    }

                } else if (KeyEvent.ACTION_UP == currentAction) {
                    // 1501 / 1502: rotary knob turned left / right
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            // ENTER and DPAD_CENTER both become KEYCODE_ENTER; the Android Auto
                            // handler then sends it on as DPAD_CENTER and the CarPlay handler as
                            // onEnterPressed.
                            sendKeyEventRequest(KeyEvent.KEYCODE_ENTER);
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            sendKeyEventRequest(1502);
                            break;

                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            sendKeyEventRequest(1501);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            sendKeyEventRequest(KeyEvent.KEYCODE_MEDIA_NEXT);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            sendKeyEventRequest(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            sendKeyEventRequest(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            sendKeyEventRequest(KeyEvent.KEYCODE_MEDIA_PLAY);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            sendKeyEventRequest(KeyEvent.KEYCODE_MEDIA_PAUSE);
                            break;
                        // Up and down depend on the mode. On Android Auto they stay DPAD keys;
                        // otherwise they become knob turns. Example: DPAD_DOWN released in a
                        // non-Android-Auto mode becomes 1502 and ends as
                        // CarplayCmdSender.onKnobRight().
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if (isAndroidAuto()) {
                                sendKeyEventRequest(KeyEvent.KEYCODE_DPAD_UP);
                            } else {
                                sendKeyEventRequest(1501);
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (isAndroidAuto())  {
                                sendKeyEventRequest(KeyEvent.KEYCODE_DPAD_DOWN);
                            } else {
                                sendKeyEventRequest(1502);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * True only when SpeedPlayManager reports a connection and the phone mode is exactly
     * "auto_wired" or "auto_wireless". Null or any other mode gives false.
     */
    private boolean isAndroidAuto() {
        if (SpeedPlayManager.getInstance().isConnected()) {
            String phoneMode = SpeedPlayManager.getInstance().getPhoneMode();
            if ("auto_wired".equals(phoneMode) || "auto_wireless".equals(phoneMode)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Public entry point for a key code that is already mapped. With no connection it does
     * nothing. An Android Auto mode goes to the Android Auto handler; any other mode, including
     * null, goes to the CarPlay handler. Synchronized, so the 20 ms pauses inside the CarPlay
     * handler block other callers until the pair is sent.
     */
    public synchronized void sendKeyEventRequest(int keyCode) {
        if (SpeedPlayManager.getInstance().isConnected()) {
            String phoneMode = SpeedPlayManager.getInstance().getPhoneMode();
            if ("auto_wired".equals(phoneMode) || "auto_wireless".equals(phoneMode)) {
                handleAndroidAutoKeyEventRequest(keyCode);
            } else {
                handleCarplayKeyEventRequest(keyCode);
            }
        }
    }

    /**
     * Calls removeMessages(0) on the focus-check handler, the same call the play branch makes
     * before it schedules a new check.
     */
    public void removeCheckAutoFocusHandlerMessage(){
        mCheckAutoFocusHandler.removeMessages(0);
    }


    /**
     * Every case first checks AndroidAutoManager's own connection flag, which is separate from
     * SpeedPlayManager's, and does nothing if it is false. Most keys go out as a press (1) and
     * then a release (0) with no pause between them. Codes not listed, such as 1507, are ignored.
     */
    private void handleAndroidAutoKeyEventRequest(int keyCode) {
        Log.d(TAG, "auto handleAndroidAutoKeyEventRequest: " + keyCode);
        switch (keyCode){
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 1);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_MEDIA_NEXT, 1);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_MEDIA_NEXT, 0);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 1);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_MEDIA_PAUSE, 1);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_MEDIA_PAUSE, 0);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_MEDIA_PLAY, 1);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_MEDIA_PLAY, 0);
                    // After a play press, a check runs 1500 ms later. If the music track still
                    // lacks audio focus while the session is connected, it asks for focus. The
                    // earlier removal keeps repeated play presses to one pending check.
                    if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                        Log.d(TAG, "send mCheckAutoFocusHandler message delayed");
                        mCheckAutoFocusHandler.removeMessages(0);
                        mCheckAutoFocusHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                boolean isHasAudioFocus = AutoAudioTrackManagerMusic.getInstance().isHasAudioFocus();
                                boolean isConnect = SpeedPlayManager.getInstance().isConnected();
                                Log.d(TAG, "mCheckAutoFocusHandler isHasAudioFocus="+isHasAudioFocus+"  isConnect="+isConnect);
                                if (!isHasAudioFocus && isConnect) {
                                    AutoAudioTrackManagerMusic.getInstance().getAudioTrackFocus();
                                }
                            }
                        }, 1500);
                    }
                }
                break;
            // Codes 1 and 2 become DPAD_LEFT and DPAD_RIGHT presses. The mapping in
            // notifyKeyEventChange never produces them, so only direct callers of
            // sendKeyEventRequest reach these cases.
            case 1:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_DPAD_LEFT, 1);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_DPAD_LEFT, 0);
                }
                break;
            case 2:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_DPAD_UP, 1);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_DPAD_UP, 0);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_DPAD_DOWN, 1);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_DPAD_DOWN, 0);
                }
                break;
            // knob turned right
            case 1502:
                // Knob turns use the knob-event call, not a key press: right is +1 and left is -1,
                // each sent once with no release.
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_knob_event(KEYCODE_ROTARY_CONTROLLER, 1);
                }
                break;
            // knob turned left
            case 1501:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_knob_event(KEYCODE_ROTARY_CONTROLLER, -1);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    // Back goes through AndroidAutoCmdSender here, not as a raw key pair. The raw
                    // pair is used only by the ACTION_DOWN/ACTION_UP path in notifyKeyEventChange.
                    AndroidAutoCmdSender.getInstance().onBackPressed();
                }
                break;
            case KeyEvent.KEYCODE_HOME:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_HOME, 1);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_HOME, 0);
                }
                break;
            // voice assistant
            case 1500:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    // Sent to the phone as KEYCODE_SEARCH.
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_SEARCH, 1);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_SEARCH, 0);
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    Log.d("key", "KEYCODE_ENTER");
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_DPAD_CENTER, 1);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_DPAD_CENTER, 0);
                }
                break;
            // navigation
            case 1504:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    // These codes are sent through the same press/release call as ordinary key
                    // codes.
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(65538, 1);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(65538, 0);
                }
                break;
            // music
            case 1506:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(65537, 1);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(65537, 0);
                }
                break;
            // phone
            case 1505:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    // Both 1505 and KEYCODE_CALL send the same KEYCODE_CALL pair.
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_CALL, 1);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_CALL, 0);
                }
                break;
            case KeyEvent.KEYCODE_CALL:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_CALL, 1);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_CALL, 0);
                }
                break;
            case KeyEvent.KEYCODE_ENDCALL:
                if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_ENDCALL, 1);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_key_event(KeyEvent.KEYCODE_ENDCALL, 0);
                }
                break;
        }
    }

    /**
     * Media, Siri and telephone buttons are sent as a press (true), a 20 ms sleep and a release
     * (false). Knob, back, home and enter use CarplayCmdSender, and screen shortcuts use
     * requestUI. No connection check is made here; sendKeyEventRequest has already made one.
     */
    private void handleCarplayKeyEventRequest(int keyCode) {
        Log.d(TAG, "carplay handleCarplayKeyEventRequest: " + keyCode);
            switch (keyCode){
                // Codes 1 and 2 and DPAD up/down do nothing on CarPlay. notifyKeyEventChange
                // already turns up/down into 1501/1502 outside Android Auto, so these cases only
                // catch direct callers.
                case 1:
                case 2:
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    CarplayManager.getInstance().getCarplayRequester().sendMediaButton(CarplayConstants.MediaButton.MediaNext.getMode(), true);
                    // The 20 ms pause runs on the caller's thread while the lock from
                    // sendKeyEventRequest is held, so queued keys wait at least that long each. An
                    // interrupt skips the pause and the release is still sent.
                    try {
                        Thread.sleep(20);
                    } catch (Exception e) {
                    }
                    CarplayManager.getInstance().getCarplayRequester().sendMediaButton(CarplayConstants.MediaButton.MediaNext.getMode(), false);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    CarplayManager.getInstance().getCarplayRequester().sendMediaButton(CarplayConstants.MediaButton.MediaPrevious.getMode(), true);
                    try {
                        Thread.sleep(20);
                    } catch (Exception e) {
                    }
                    CarplayManager.getInstance().getCarplayRequester().sendMediaButton(CarplayConstants.MediaButton.MediaPrevious.getMode(), false);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    CarplayManager.getInstance().getCarplayRequester().sendMediaButton(CarplayConstants.MediaButton.MediaPause.getMode(),true);
                    try {
                        Thread.sleep(20);
                    } catch (Exception e) {
                    }
                    CarplayManager.getInstance().getCarplayRequester().sendMediaButton(CarplayConstants.MediaButton.MediaPause.getMode(), false);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    CarplayManager.getInstance().getCarplayRequester().sendMediaButton(CarplayConstants.MediaButton.MediaPlayPause.getMode(),true);
                    try {
                        Thread.sleep(20);
                    } catch (Exception e) {
                    }
                    CarplayManager.getInstance().getCarplayRequester().sendMediaButton(CarplayConstants.MediaButton.MediaPlayPause.getMode(), false);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    CarplayManager.getInstance().getCarplayRequester().sendMediaButton(CarplayConstants.MediaButton.MediaPlay.getMode(),true);
                    try {
                        Thread.sleep(20);
                    } catch (Exception e) {
                    }
                    CarplayManager.getInstance().getCarplayRequester().sendMediaButton(CarplayConstants.MediaButton.MediaPlay.getMode(), false);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    break;
                // knob turned right
                case 1502:
                    Log.d(TAG, "knob 的右旋");
                    // Knob turns are single calls with no press/release pair.
                    CarplayCmdSender.getInstance().onKnobRight();
                    break;
                // knob turned left
                case 1501:
                    Log.d(TAG, "knob 的左旋");
                    CarplayCmdSender.getInstance().onKnobLeft();
                    break;
            case KeyEvent.KEYCODE_BACK:
                CarplayCmdSender.getInstance().onBackPressed();
                break;
            case KeyEvent.KEYCODE_HOME:
                CarplayCmdSender.getInstance().onHomePressed();
                break;
            // Siri
            case 1500:
                // Siri uses its own button call with the same press, 20 ms pause and release
                // pattern as the media keys.
                CarplayManager.getInstance().getCarplayRequester().sendSiriButton(true);
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                }
                CarplayManager.getInstance().getCarplayRequester().sendSiriButton(false);
                break;
            case KeyEvent.KEYCODE_ENTER:
                Log.d(TAG, "knob 的ENTER");
                CarplayCmdSender.getInstance().onEnterPressed();
                break;
            case KeyEvent.KEYCODE_CALL:
                // Call and end-call map to the accept and drop telephone buttons.
                CarplayManager.getInstance().getCarplayRequester().sendTelephoneButton(CarplayConstants.TelButton.CallAccept.getMode(), true);
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                }
                CarplayManager.getInstance().getCarplayRequester().sendTelephoneButton(CarplayConstants.TelButton.CallAccept.getMode(), false);
                break;
            case KeyEvent.KEYCODE_ENDCALL:
                CarplayManager.getInstance().getCarplayRequester().sendTelephoneButton(CarplayConstants.TelButton.CallDrop.getMode(), true);
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                }
                CarplayManager.getInstance().getCarplayRequester().sendTelephoneButton(CarplayConstants.TelButton.CallDrop.getMode(), false);
                break;
            // navigation
            case 1504:
                // Screen shortcuts send one requestUI call with the app's state value, not a
                // button pair.
                CarplayManager.getInstance().getCarplayRequester().requestUI(CarplayConstants.AppleUIApp.AppleUIAppMap.getState());
                break;
            // music
            case 1506:
                CarplayManager.getInstance().getCarplayRequester().requestUI(CarplayConstants.AppleUIApp.AppleUIAppMusic.getState());
                break;
            // phone
            case 1505:
                CarplayManager.getInstance().getCarplayRequester().requestUI(CarplayConstants.AppleUIApp.AppleUIAppPhone.getState());
                break;
            // now playing
            case 1507:
                // 1507 is handled only on CarPlay; the Android Auto handler has no case for it.
                CarplayManager.getInstance().getCarplayRequester().requestUI(CarplayConstants.AppleUIApp.AppleUIAppNowPlaying.getState());
                break;
            }
    }
}
