/*
 * Handles control broadcasts from the vehicle head unit and applies them to the mirror SDK, to
 * status broadcasts sent to the vehicle and to AndroidAutoCmdSender. Each broadcast is handed to a
 * shared handler thread. There the intent is first converted by VendorControlManager, then scanned
 * for status and command extras, then dispatched by action: common-action commands, reversing
 * camera start and stop, and power off and on. A static audio-focus snapshot ties these together.
 * The first pausing event records whether music had focus, and the matching resume event plays
 * again only if it had, then clears the snapshot.
 */
package com.cyveria.speedplay.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cyveria.android.auto.AndroidAutoCmdSender;
import com.cyveria.speedplay.message.QuatetecMsgHandlerCenter;
import com.cyveria.speedplay.ui.BaseApplication;
import com.cyveria.speedplay.util.HandlerThreadManager;
import com.cyveria.speedplay.util.LauncherRecorder;

import java.util.Set;

import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.sdk.NameMatcher;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.LogUtil;
import org.cyveria.mirror.util.PreferenceUtil;

public class VendorBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "VendorBroadcastReceiver";
    /**
     * 控制命令的名字
     */
    public static final String COMMAND_ENTER = "ACTION_ENTER";
    /**
     * Commands come from the command string extra of a CARPLAY_COMMON_ACTION intent and are
     * compared exactly, so case and spelling must match. An unknown command falls to the Bluetooth
     * pin and pairing branch.
     */
    public static final String COMMAND_EXIT = "ACTION_EXIT";
    public static final String COMMAND_SILENT = "SILENT";
    public static final String COMMAND_SILENT_BREAK = "SILENT_BREAK";
    public static final String COMMAND_SET_DRIVER_POS_LEFT = "SET_DRIVER_POS_LEFT";
    public static final String COMMAND_SET_DRIVER_POS_RIGHT = "SET_DRIVER_POS_RIGHT";

    public static final String COMMAND_REQ_APK_INFO = "REQ_APK_INFO";

    /**
     * REQ_SPEC_FUNC_CMD carries an int specFuncCode extra that is forwarded unchanged to
     * sendKeyEventRequest, the same call that receives RequestKeyCode values elsewhere.
     */
    public static final String COMMAND_REQ_SPEC_FUNC_CMD = "REQ_SPEC_FUNC_CMD";
    /******************** 通知app将要切换成夜间模式*************************** */
    public static final String COMMAND_REQ_NIGHT_MODE_CMD = "REQ_NIGHT_MODE_CMD";
    /******************** 通知app将要切换成白昼模式 *************************** */
    public static final String COMMAND_REQ_DAY_MODE_CMD = "REQ_DAY_MODE_CMD";

    /**
     * Logs the raw action on the calling thread and does all further work in a Runnable posted to
     * the HandlerThreadManager handler, so onReceive returns before any command runs. The intent
     * and context are captured as finals for that Runnable.
     */
    @Override
    public void onReceive(final Context context, final Intent receiveIntent) {
        Log.d(TAG, "收到控制命令 test action: " + receiveIntent.getAction());
        HandlerThreadManager.getInstance().getThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // Reads the action again inside the Runnable. An empty or null action ends the
                // work here, before any conversion.
                String action = receiveIntent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                // When the action equals the package name reported by NameMatcher, a fixed text is
                // logged in its place, both here and after conversion.
                if (NameMatcher.getInstance().getPackageName().equals(action)) {
                    Log.d(TAG, "收到控制命令action: " + "com.xxx.co");
                } else {
                    Log.d(TAG, "收到控制命令action: " + action);
                }

                // Every later check uses the converted intent and its action, not the received
                // one, so the action variable is replaced right after conversion.
                Intent intent = VendorControlManager.getInstance().transformIntent2Protocol(receiveIntent, action);
                action = intent.getAction();

                if (NameMatcher.getInstance().getPackageName().equals(action)) {
                    Log.d(TAG, "transform 收到控制命令action: " + "com.xxx.co");
                } else {
                    Log.d(TAG, "transform 收到控制命令action: " + action);
                }
                // This scan runs for every action, not only the common one: a status extra of EXIT
                // clears the enter flag, and a command extra of ACTION_ENTER sets it. For a
                // common-action ACTION_ENTER broadcast, setSolutionActionEnter(true) is therefore
                // called twice, here and in the dispatch below.
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    Set<String> keySet = bundle.keySet();
                    if (null != keySet && keySet.size() > 0) {
                        for (String key : keySet) {
                            Log.d(TAG, "key: " + key);
                            if ("status".equals(key)) {
                                String status = bundle.getString("status");
                                Log.d(TAG, "receive status: " + status);
                                if ("EXIT".equals(status)) {
                                    // 进入其他应用
                                    MirrorSDKManager.getInstance().setSolutionActionEnter(false);
                                }
                            } else if ("command".equals(key)) {
                                String command = intent.getStringExtra("command");
                                LogUtil.d(TAG, "loop receive request command: " + command);
                                if (COMMAND_ENTER.equals(command)) {
                                    MirrorSDKManager.getInstance().setSolutionActionEnter(true);
                                    LogUtil.d(TAG, "loop receive request command ACTION_ENTER true ");
                                }
                            }
                        }
                    }
                }
                // One receive action is renamed to the same string without its .receive suffix
                // before dispatch, so it is handled by whichever branch below matches the shorter
                // name.
                if ("com.quatetec.speedplay.receive".equals(action)) {
                    action = "com.quatetec.speedplay";
                }
                Log.d(TAG, "BroadcastActionConstant.CARPLAY_COMMON_ACTION=" + BroadcastActionConstant.CARPLAY_COMMON_ACTION+ "   action=" + action);
                if (BroadcastActionConstant.CARPLAY_COMMON_ACTION.equals(action)) {
                    String command = intent.getStringExtra("command");
                    LogUtil.d(TAG, "receive request command: " + command);
                    if (COMMAND_ENTER.equals(command)) {
                        // 进入应用
                        MirrorSDKManager.getInstance().setSolutionActionEnter(true);
                    } else if (COMMAND_EXIT.equals(command)) {
                        // 退出应用
                        MirrorSDKManager.getInstance().setSolutionActionEnter(false);
                        // Exit runs in this order: clear the enter flag and set the exit mode to
                        // normal, send status 2 only while connected and status 6 in every case,
                        // then either stop the process or dispatch message 6000.
                        MirrorSystemProperties.setSystemProperty("sys.speedplay.exit.mode", "normal");
                        Log.d(TAG, "ACTION_EXIT,isConnected: " + MirrorSDKManager.getInstance().isConnected());
                        if (MirrorSDKManager.getInstance().isConnected()) {
                            BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(2);
                        }

                        BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(6);
                        String launcherRecorder = LauncherRecorder.getInstance().getActivityPeriod();
                        Log.d(TAG, "COMMAND_EXIT launcherRecorder=" + launcherRecorder);
                        // An empty recorded activity period, or one equal to onDestroy, leads to a
                        // full shutdown. Any other period dispatches message 6000 instead, and the
                        // process keeps running.
                        if (TextUtils.isEmpty(launcherRecorder) || launcherRecorder.equals("onDestroy")) {
                            MirrorSystemProperties.setSystemProperty("sys.speedplay.exit.mode", "normal");
                            MirrorSDKManager.getInstance().gotoBackgroundAndStop();
                            // killProcess ends this process at once, so it must stay the last
                            // step, after the property and background-stop calls.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } else {
                            QuatetecMsgHandlerCenter.dispatchMessage(6000);
                        }
                    } else if (COMMAND_SILENT.equals(command)) {
                        MirrorSDKManager.getInstance().setRequestSilient(true);
                    } else if (COMMAND_SILENT_BREAK.equals(command)) {
                        MirrorSDKManager.getInstance().setRequestSilient(false);
                    } else if (COMMAND_SET_DRIVER_POS_LEFT.equals(command)) {
                        // 驾驶在左
                        PreferenceUtil.getInstance().putInt("settings_driver_position", 0);
                        // In both driver-position branches, the preference value is stored before
                        // the SDK is told: 0 for left, 1 for right.
                        MirrorSDKManager.getInstance().setDriverPostion(MirrorSDKManager.DriverPosition.POSITION_LEFT);
                    } else if (COMMAND_SET_DRIVER_POS_RIGHT.equals(command)) {
                        // 驾驶在右
                        PreferenceUtil.getInstance().putInt("settings_driver_position", 1);
                        MirrorSDKManager.getInstance().setDriverPostion(MirrorSDKManager.DriverPosition.POSITION_RIGHT);
                    } else if (COMMAND_REQ_APK_INFO.equals(command)) {
                        // 返回给车机, 具体包括三项包名（已经知道），版本号，Interface Board id,连接码
                        Intent providerIntent = new Intent(BroadcastActionConstant.CARPLAY_COMMON_ACTION);
                        // The reply is broadcast on the same common action, tagged RES_APK_INFO,
                        // with the app version, the getMfiUuid value and the activation code as
                        // apkver, deviceid and keycode. If this reply reaches this receiver,
                        // RES_APK_INFO matches no command and falls to the final branch, which
                        // sends nothing when neither Bluetooth extra is present.
                        providerIntent.putExtra("command", "RES_APK_INFO");
                        providerIntent.putExtra("apkver", BaseApplication.getAppVersionName());
                        providerIntent.putExtra("deviceid", MirrorSDKManager.getInstance().getMfiUuid());
                        providerIntent.putExtra("keycode", MirrorSDKManager.getInstance().getProductActivatedCode());
                        context.sendBroadcast(providerIntent);
                    } else if (COMMAND_REQ_SPEC_FUNC_CMD.equals(command)) {
                        // 处理车机仪表盘(或者ui)的一些特殊的按键，和keycode一样用int值标识
                        int specFuncCode = intent.getIntExtra("specFuncCode", 0);
                        // A missing specFuncCode extra reads as 0, which is still passed on as a
                        // key event.
                        Log.d(TAG, "specFuncCode " + specFuncCode);
                        handleSpecFuncCodeRequest(specFuncCode);

                    } else if (COMMAND_REQ_NIGHT_MODE_CMD.equals(command)) {
                        // 通知app将要切换成夜间模式
                        MirrorSDKManager.getInstance().setNightMode(true);
                    } else if (COMMAND_REQ_DAY_MODE_CMD.equals(command)) {
                        // 通知app将要切换成白昼模式
                        MirrorSDKManager.getInstance().setNightMode(false);
                    } else {
                        //进行蓝牙认证
                        String carBtPinCode = intent.getStringExtra("car_bt_pin_code");
                        //进行蓝牙状态 true 成功 false 失败
                        String carBtPariStatus = intent.getStringExtra("car_bt_pari_status");
                        // The log prints the pin only when it is null or empty, and shows *** for
                        // any real pin.
                        Log.d(TAG, "carBtPinCode="+(TextUtils.isEmpty(carBtPinCode) ? carBtPinCode : "***")+"  carBtPariStatus="+carBtPariStatus);
                        // A non-empty pin takes priority; the pairing status is looked at only
                        // when no pin is present.
                        if (!TextUtils.isEmpty(carBtPinCode)) {
                            AndroidAutoCmdSender.getInstance().requestSetBtAuthData(carBtPinCode);
                        }else if(!TextUtils.isEmpty(carBtPariStatus)) {
                            // Boolean.parseBoolean gives true only for the text true in any letter
                            // case, so values such as 1 or yes report a failed pairing.
                            AndroidAutoCmdSender.getInstance().requestSetBtParingStatus(Boolean.parseBoolean(carBtPariStatus));
                        }
                    }
                }else if (BroadcastActionConstant.CARPLAY_COMPETOR_ACTION_BACKCAR_START.equals(action)) {
                    //开启倒车摄像监视
                    boolean isPauseMusic = intent.getIntExtra("extra_mute", 1) == 1;
                    // extra_mute defaults to 1, so a start broadcast without it pauses music. Only
                    // the exact value 1 pauses; 0 or 2 leave playback alone.
                    backcarStartOption(isPauseMusic);
                }else if(BroadcastActionConstant.CARPLAY_COMPETOR_ACTION_BACKCAR_STOP.equals(action)) {
                    //关闭倒车摄像
                    backcarEndOption();
                }else if (BroadcastActionConstant.CARPLAY_COMPETOR_ACTION_POWER_OFF.equals(action)) {
                    //关闭车机主机
                    if(mLastHasAudioFocusStatus == -1){
                        // The snapshot is taken only when it is empty (-1). So if a reversing
                        // start already recorded focus, power off keeps that earlier value instead
                        // of reading focus after the pause.
                        mLastHasAudioFocusStatus = MirrorSDKManager.getInstance().isHasMusicAudioFocus() ? 1 : 0;
                    }
                    Log.d(TAG, "CARPLAY_COMPETOR_ACTION_POWER_OFF mLastHasAudioFocusStatus=" + mLastHasAudioFocusStatus);
                    // Power off always sends a pause key, whatever the snapshot says. Reversing
                    // start, by contrast, pauses only when music had focus.
                    handleSpecFuncCodeRequest(RequestKeyCode.KEYCODE_MEDIA_PAUSE);
                }else  if (BroadcastActionConstant.CARPLAY_COMPETOR_ACTION_POWER_ON.equals(action)) {
                    // 激活车机主机
                    Log.d(TAG, "CARPLAY_COMPETOR_ACTION_POWER_ON mLastHasAudioFocusStatus=" + mLastHasAudioFocusStatus);
                    // Power on resumes only when the snapshot is 1 and always resets it to -1.
                    // Example: reversing starts with focus (snapshot 1, pause sent), power off
                    // keeps 1, and power on sends play and clears the snapshot. The later
                    // reversing stop then finds -1 and sends no second play.
                    if(mLastHasAudioFocusStatus == 1) {
                        handleSpecFuncCodeRequest(RequestKeyCode.KEYCODE_MEDIA_PLAY);
                    }
                    mLastHasAudioFocusStatus = -1;

                }else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                     // Screen on, screen off and shutdown actions are only logged and change no
                     // state.
                     Log.d(TAG, "收到了 ACTION_SCREEN_ON");
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                     Log.d(TAG, "收到了 ACTION_SCREEN_OFF");
                } else if ("android.intent.action.ACTION_SHUTDOWN".equals(action)) {
                     Log.d(TAG, "收到了 ACTION_SHUTDOWN");
                }
            }
        });
    }


    /**
     * Static audio-focus snapshot shared by all instances: -1 means none taken, 1 means music had
     * focus, 0 means it did not. The first pausing event sets it, and the resume events clear it.
     */
    private static int mLastHasAudioFocusStatus = -1;

    private void backcarEndOption(){
        boolean isBacking = MirrorSDKManager.getInstance().isMpuCarBacking();
        Log.d(TAG, "backcarEndOption isMpuCarBacking=" + isBacking);
        // Acts only while the SDK still reports reversing, so a repeated stop does nothing, and
        // the snapshot is reset only inside this branch.
        if(isBacking){
            MirrorSDKManager.getInstance().setMpuCarBacking(false);
            Log.d(TAG, "CARPLAY_COMPETOR_ACTION_BACKCAR_STOP mLastHasAudioFocusStatus=" + mLastHasAudioFocusStatus);
            if(mLastHasAudioFocusStatus == 1) {
                handleSpecFuncCodeRequest(RequestKeyCode.KEYCODE_MEDIA_PLAY);
            }
            mLastHasAudioFocusStatus = -1;
        }
    }

    private void backcarStartOption(boolean isPauseMusic){
        boolean isBacking = MirrorSDKManager.getInstance().isMpuCarBacking();
        Log.d(TAG, "backcarStartOption isMpuCarBacking=" + isBacking+"  isPauseMusic="+isPauseMusic);
        // A start while already reversing is ignored, so a repeated start neither takes a new
        // snapshot nor sends another pause. The reversing flag is set before the music check, so
        // it is set even when isPauseMusic is false.
        if(!isBacking){
            MirrorSDKManager.getInstance().setMpuCarBacking(true);
            if(isPauseMusic){
                //如果车机发现倒车的时候, 暂停多媒体播放音乐源
                if(mLastHasAudioFocusStatus == -1){
                    mLastHasAudioFocusStatus = MirrorSDKManager.getInstance().isHasMusicAudioFocus() ? 1 : 0;
                }
                Log.d(TAG, "CARPLAY_COMPETOR_ACTION_BACKCAR_START mLastHasAudioFocusStatus=" + mLastHasAudioFocusStatus);
                if(mLastHasAudioFocusStatus == 1) {
                    handleSpecFuncCodeRequest(RequestKeyCode.KEYCODE_MEDIA_PAUSE);
                }
            }

        }
    }

    /**
     *
     * 触发Button事件
     */
    private void handleSpecFuncCodeRequest(int specFuncCode) {
        // Passes the code straight to sendKeyEventRequest with no mapping or range check.
        MirrorSDKManager.getInstance().sendKeyEventRequest(specFuncCode);
    }

    /**
     * Key codes sent through sendKeyEventRequest. Every value up to 127 equals the same-named
     * android.view.KeyEvent constant, for example KEYCODE_MEDIA_PLAY at 126 and
     * KEYCODE_MEDIA_PAUSE at 127. The values from 1500 upward form a separate range.
     */
    public static class RequestKeyCode {
        public static final int KEYCODE_SOFT_LEFT = 1;

        public static final int KEYCODE_SOFT_RIGHT = 2;

        public static final int KEYCODE_HOME = 3;

        public static final int KEYCODE_BACK = 4;

        public static final int KEYCODE_CALL = 5;

        public static final int KEYCODE_ENDCALL = 6;

        public static final int KEYCODE_DPAD_UP = 19;

        public static final int KEYCODE_DPAD_DOWN = 20;

        public static final int KEYCODE_ENTER = 66;

        public static final int KEYCODE_MEDIA_PLAY_PAUSE = 85;

        public static final int KEYCODE_MEDIA_NEXT = 87;

        public static final int KEYCODE_MEDIA_PREVIOUS = 88;

        public static final int KEYCODE_MEDIA_PLAY = 126;

        public static final int KEYCODE_MEDIA_PAUSE = 127;

        public static final int KEYCODE_SIRI = 1500;

        public static final int KEYCODE_LEFT_TURN = 1501;

        public static final int KEYCODE_RIGHT_TURN = 1502;

        public static final int KEYCODE_REQUESTUI_MAP = 1504;

        public static final int KEYCODE_REQUESTUI_PHONECALL = 1505;

        public static final int KEYCODE_REQUESTUI_MUSIC = 1506;

        public static final int KEYCODE_REQUESTUI_NOWPLAYING = 1507;

    }
}
