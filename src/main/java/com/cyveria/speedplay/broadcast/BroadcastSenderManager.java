/*
 * Turns numbered SpeedPlay state events into Android broadcasts on one shared action, so that
 * other apps in the vehicle can follow connection, screen, call, audio, mic and USB state. A
 * lazily created singleton keeps the Context that is passed to init, and every send method uses
 * that Context, so init has to run before any broadcast is sent.
 * sendCarPlayStatusBroadcastToVehicle maps each event code to a private builder. Each builder
 * fills a status and/or command extra, and some add the phone mode and type taken from
 * MirrorSDKManager. The connect and disconnect paths also write a system property, and the
 * disconnect path clears the stored phone mode.
 */
package com.cyveria.speedplay.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quatetec.speedplay.ui.NotificationService;
import com.cyveria.speedplay.ui.BaseApplication;

import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.sdk.NameMatcher;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.LogUtil;

public class BroadcastSenderManager {
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully built
     * instance and never a partly published reference.
     */
    private static volatile BroadcastSenderManager mInstance = null;
    /**
     * Stays null until init is called. Every sender calls mContext.sendBroadcast, so any send made
     * before init throws NullPointerException.
     */
    private Context mContext = null;

    private static final String TAG = "BroadcastSenderManager";
    /** 设备已连接 */
    public static final int TYPE_CONNECTED = 1;
    /** 设备已断开 */
    public static final int TYPE_DISCONNECTED = 2;

    /** 系统开始导航 */
    public static final int TYPE_NAVI_START = 3;
    /** 系统结束导航 */
    public static final int TYPE_NAVI_STOP = 4;

    /** 进入carplay模式 */
    public static final int TYPE_ENTER = 5;
    /** 退出carplay模式 */
    public static final int TYPE_EXIT = 6;
    /** carplay主界面显示 */
    public static final int TYPE_MAIN_PAGE_SHOW = 7;
    /** carplay主界面隐藏 */
    public static final int TYPE_MAIN_PAGE_HIDDEN = 8;
    /** carplay主界面停止 */
    public static final int TYPE_MAIN_PAGE_STOP = 9;

    /** 电话打开 */
    public static final int TYPE_PHONE_CALL_ON = 10;
    /** 电话关闭 */
    public static final int TYPE_PHONE_CALL_OFF = 11;

    /**
     * The dispatcher has an empty case for this code, so it sends nothing. Audio focus broadcasts
     * go out through sendCarplayRequestAudioFocus and sendCarplayAbandonAudioFocus instead.
     */
    public static final int TYPE_REQ_OS_AUDIO_FOCUS = 12;

    /** Android phone found */
    public static final int TYPE_ACTION_ZJ_PHONEFOUND = 13;
    /** iOS phone found */
    public static final int TYPE_ACTION_ZJ_IPODFOUND = 14;

    /**
     * Sent as command extras, not as statuses. sendCarplayMicRecordStart and
     * sendCarplayMicRecordStop pass these codes through the dispatcher.
     */
    public static final int TYPE_CMD_MIC_START = 15;
    public static final int TYPE_CMD_MIC_STOP = 16;


  /**------------------------------ SpeedPlay状态广播---------------------------------*/

  /**
    * siri 开启
   */
     public static final int TYPE_ACTION_CARPLAY_SIRI_ON= 17;

    /**
     * siri 关闭
     */
    public static final int TYPE_ACTION_CARPLAY_SIRI_OFF = 18;

    /**
     * 开始播放音乐
     */
    public static final int TYPE_ACTION_SPEEDPLAY_MUSIC_START = 19;

    /**
     * 停止播放音乐
     */
    public static final int TYPE_ACTION_SPEEDPLAY_MUSIC_STOP = 20;
    /**
     * 开始次音频输出
     */
    public static final int TYPE_ACTION_SPEEDPLAY_ALT_START = 21;

    /**
     * 停止次音频输出
     */
    public static final int TYPE_ACTION_SPEEDPLAY_ALT_STOP = 22;

    /**
     * speedplay服务就绪通知
     */
    public static final int TYPE_ACTION_SPEEDPLAY_SERVICE_READY = 23;

    /**
     * 注册耳机切换广播
     */
    public static final int TYPE_ACTION_SPEEDPLAY_REGISTER_HEADSET = 24;

    /**
     * 取消注册耳机切换广播
     */
    public static final int TYPE_ACTION_SPEEDPLAY_UNREGISTER_HEADSET = 25;

    /**
     * USBHost通知蓝牙
     */
    public static final int TYPE_ACTION_SPEEDPLAY_USB_HOST = 26;

    /**
     * USBDevice通知蓝牙
     */
    public static final int TYPE_ACTION_SPEEDPLAY_USB_DEVICE = 27;

    /**
     * 铃音开始
     */
    public static final int TYPE_ACTION_RING_START= 28;

    /**
     * 铃音结束
     */
    public static final int TYPE_ACTION_RING_STOP = 29;

    /**
     * 连接中
     */
    public static final int TYPE_CONNECTING = 30;
    /** ------------------------------ SpeedPlay状态广播 end---------------------------------*/

    public static BroadcastSenderManager getInstance() {

        // Unlocked first check, so calls made after creation skip the synchronized block.
        if (mInstance == null) {

            synchronized (BroadcastSenderManager.class) {

                // Checked again under the lock: two threads that both passed the first check would
                // otherwise each build an instance.
                if (mInstance == null) {

                    mInstance = new BroadcastSenderManager();
                }
            }

        }

        return mInstance;
    }

    /**
     * The parameter shadows the field, which is why the assignment needs this. Calling init again
     * replaces the stored Context for every later send.
     */
    public void init(Context mContext) {
        LogUtil.d(TAG,"init");
        this.mContext = mContext;

    }

    /**
     * Each known code sends exactly one broadcast, except TYPE_REQ_OS_AUDIO_FOCUS, which sends
     * none, and one gated TYPE_CONNECTED case. Unknown codes are only logged, and nothing is
     * thrown.
     */
    public void sendCarPlayStatusBroadcastToVehicle(int type) {
        LogUtil.d(TAG, "send broadcast,type= " + type);
        switch (type) {
            case TYPE_CONNECTING:
                sendCarplayConnectingBoadcast();
                break;
            case TYPE_CONNECTED:
                Log.d(TAG, "sys.speedplay.connection.state echo 1");
                // The property is set to "1" before any customer check, so it reads "1" even when
                // the connected broadcast below is skipped.
                MirrorSystemProperties.setSystemProperty("sys.speedplay.connection.state", "1");
                String cid = MirrorSDKManager.getInstance().getCustomerId();
                // For this one customer id, CONNECTED is broadcast only while
                // isSolutionActionEnter() is true. Otherwise the method returns and no broadcast
                // goes out. Any other id, including null, falls through to the unconditional send.
                if ("hengchangtong".equals(cid)) {
                    if (MirrorSDKManager.getInstance().isSolutionActionEnter()) {
                        sendCarPlayConnectedBroadcast();
                        break;
                    }
                    return;
                }
                sendCarPlayConnectedBroadcast();
                break;
            case TYPE_DISCONNECTED:
                Log.d(TAG, "sys.speedplay.connection.state echo 0");
                // The broadcast goes out first and the property is set to "0" after it. The helper
                // also clears the phone mode once it has sent, so the DISCONNECT extras still
                // carry the mode of the session that is ending.
                sendCarplayDisconnectedBoadcast();
                MirrorSystemProperties.setSystemProperty("sys.speedplay.connection.state", "0");
                break;

            case TYPE_ENTER:
                sendCarplayEnterBoadcast();
                break;

            case TYPE_EXIT:
                sendCarplayExitBoadcast();
                break;

            case TYPE_MAIN_PAGE_SHOW:
                sendCarplayBoadcast("MAIN_PAGE_SHOW", "");
                break;

            case TYPE_MAIN_PAGE_HIDDEN:
                sendCarplayBoadcast("MAIN_PAGE_HIDDEN", "");
                break;

            case TYPE_MAIN_PAGE_STOP:
                sendCarplayBoadcast("MAIN_PAGE_STOP", "");
                break;

            case TYPE_PHONE_CALL_ON:
                // The notification is started only when SpeedPlay is not in the foreground. The
                // PHONE_CALL_ON broadcast is sent either way.
                if (!SpeedPlayManager.getInstance().isForeground())
                    NotificationService.startNotify(mContext);
                sendCarplayPhoneBroadcast("PHONE_CALL_ON", "");
                break;

            case TYPE_PHONE_CALL_OFF:
                // This mirrors the call-on case: the notification is stopped only when not in the
                // foreground, and PHONE_CALL_OFF is always broadcast.
                if (!SpeedPlayManager.getInstance().isForeground())
                    NotificationService.stopNotify(mContext);
                sendCarplayPhoneBroadcast("PHONE_CALL_OFF", "");
                break;

            case TYPE_REQ_OS_AUDIO_FOCUS:
                break;

            case TYPE_ACTION_ZJ_PHONEFOUND:
                // The empty status is skipped by TextUtils.isEmpty in sendCarplayBoadcast, so the
                // intent carries only command=ACTION_ZJ_PHONEFOUND.
                sendCarplayBoadcast("", "ACTION_ZJ_PHONEFOUND");
                break;

            case TYPE_ACTION_ZJ_IPODFOUND:
                sendCarplayBoadcast("", "ACTION_ZJ_IPODFOUND");
                break;
            case TYPE_CMD_MIC_START:
                sendCarplayBoadcast("", "CMD_MIC_START");
                break;
            case TYPE_CMD_MIC_STOP:
                sendCarplayBoadcast("", "CMD_MIC_STOP");
                break;
            case TYPE_ACTION_CARPLAY_SIRI_ON:
                sendCarplayBoadcast("SIRI_ON", "");
                break;
            case TYPE_ACTION_CARPLAY_SIRI_OFF:
                sendCarplayBoadcast("SIRI_OFF", "");
                break;
            case TYPE_ACTION_SPEEDPLAY_MUSIC_START:
                //汽车主音频输出中
                sendCarplayBoadcast("MAIN_AUDIO_START", "");
                break;
            case TYPE_ACTION_SPEEDPLAY_MUSIC_STOP:
                //汽车主音频停止输出
                sendCarplayBoadcast("MAIN_AUDIO_STOP", "");
                break;
            case TYPE_ACTION_SPEEDPLAY_ALT_START:
                //汽车次音频输出中
                sendCarplayBoadcast("ALT_AUDIO_START", "");
                break;
            case TYPE_ACTION_SPEEDPLAY_ALT_STOP:
                //汽车次音频停止输出
                sendCarplayBoadcast("ALT_AUDIO_STOP", "");
                break;
            case TYPE_ACTION_SPEEDPLAY_SERVICE_READY:
                sendCarPlayServiceReadyBroadcast();
                break;
            case TYPE_ACTION_SPEEDPLAY_REGISTER_HEADSET:
                // Headset and USB codes go through sendCarplayPhoneBroadcast, so along with the
                // command they also carry the phoneMode and phoneType extras.
                sendCarplayPhoneBroadcast("", "REGISTER_HEADSET");
                break;
            case TYPE_ACTION_SPEEDPLAY_UNREGISTER_HEADSET:
                sendCarplayPhoneBroadcast("", "UNREGISTER_HEADSET");
                break;
            case TYPE_ACTION_SPEEDPLAY_USB_HOST:
                sendCarplayPhoneBroadcast("", "REQ_OS_USB_HOST");
                break;
            case TYPE_ACTION_SPEEDPLAY_USB_DEVICE:
                sendCarplayPhoneBroadcast("", "REQ_OS_USB_DEVICE");
                break;
            case TYPE_ACTION_RING_START:
                sendCarplayBoadcast("RING_START", "");
                break;
            case TYPE_ACTION_RING_STOP:
                sendCarplayBoadcast("RING_STOP", "");
                break;
            default:
                LogUtil.d(TAG, "connect not support" + type);
                break;
        }
    }

    /**
     * 发送apk数据
     */
    public void sendCarplayApkInfo() {
        // Builds a RES_APK_INFO command carrying the app version, the device id and the product
        // activation code and combo from MirrorSDKManager. Unlike the status senders, this one is
        // not reached through the dispatcher.
        Intent intent = new Intent(BroadcastActionConstant.CARPLAY_COMMON_ACTION);
        if (!NameMatcher.getInstance().getPackageName().equals(BroadcastActionConstant.CARPLAY_COMMON_ACTION)) {
            LogUtil.d(TAG, "send  broadcast action " + BroadcastActionConstant.CARPLAY_COMMON_ACTION);
        }
        intent.putExtra("command", "RES_APK_INFO");
        intent.putExtra("apkver", BaseApplication.getAppVersionName());
        intent.putExtra("deviceid", MirrorSDKManager.getInstance().getMfiUuid());
        intent.putExtra("keycode", MirrorSDKManager.getInstance().getProductActivatedCode());
        intent.putExtra("regmode", MirrorSDKManager.getInstance().getProductActivatedCombo());

        mContext.sendBroadcast(intent);

        Bundle arg = intent.getExtras();

        if (!NameMatcher.getInstance().getPackageName().equals(BroadcastActionConstant.CARPLAY_COMMON_ACTION)) {
            LogUtil.d(TAG, "send  broadcast action " + intent.getAction());
        }
        // only the keys are logged, the activation code stays out of the log
        LogUtil.d(TAG, "send connected broadcast: " + arg.keySet());
    }

    /**
     * phoneType is derived from phoneMode. "auto_wired" or "auto_wireless" gives
     * "android_auto_release", and any other value, null included, gives "ios_carplay". For
     * example, a mode of "auto_wireless" yields status=CONNECTING, phoneMode=auto_wireless and
     * phoneType=android_auto_release.
     */
    private void sendCarplayConnectingBoadcast() {
        LogUtil.d(TAG, "send sendCarplayConnectingBoadcast broadcast");
        Intent intent = new Intent();
        intent.setAction(BroadcastActionConstant.CARPLAY_COMMON_ACTION);
        intent.putExtra("status", "CONNECTING");
        String phoneMode=MirrorSDKManager.getInstance().getPhoneMode();
        intent.putExtra("phoneMode",phoneMode);
        if("auto_wired".equals(phoneMode) ||"auto_wireless".equals(phoneMode)) {
            intent.putExtra("phoneType","android_auto_release");
        }else {
            intent.putExtra("phoneType","ios_carplay");
        }
        mContext.sendBroadcast(intent);
    }

    /**
     * Has the same extras layout as the connecting broadcast, but status=CONNECTED, and it logs
     * the whole extras bundle after sending.
     */
    private void sendCarPlayConnectedBroadcast() {
        LogUtil.d(TAG, "send connected broadcast");
        Intent intent = new Intent();
        intent.setAction(BroadcastActionConstant.CARPLAY_COMMON_ACTION);
        intent.putExtra("status", "CONNECTED");

        String phoneMode=MirrorSDKManager.getInstance().getPhoneMode();
        intent.putExtra("phoneMode",phoneMode);
        if("auto_wired".equals(phoneMode) ||"auto_wireless".equals(phoneMode)) {
            intent.putExtra("phoneType","android_auto_release");
        }else {
            intent.putExtra("phoneType","ios_carplay");
        }

        mContext.sendBroadcast(intent);

        Bundle arg = intent.getExtras();

        if (!NameMatcher.getInstance().getPackageName().equals(BroadcastActionConstant.CARPLAY_COMMON_ACTION)) {
            LogUtil.d(TAG, "send  broadcast action " + intent.getAction());
        }
        LogUtil.d(TAG, "send connected broadcast: " + arg.toString());
    }

    /**
     * Has the same phone extras as CONNECTED, with status=DISCONNECT. The phone mode is read
     * before the clear call at the end, and that order is what lets this broadcast report the mode
     * of the session that just ended.
     */
    private void sendCarplayDisconnectedBoadcast() {
        LogUtil.d(TAG, "send disconnected broadcast");
        Intent intent = new Intent();
        intent.setAction(BroadcastActionConstant.CARPLAY_COMMON_ACTION);
        intent.putExtra("status", "DISCONNECT");

        String phoneMode=MirrorSDKManager.getInstance().getPhoneMode();
        intent.putExtra("phoneMode",phoneMode);
        if("auto_wired".equals(phoneMode) ||"auto_wireless".equals(phoneMode)) {
            intent.putExtra("phoneType","android_auto_release");
        }else {
            intent.putExtra("phoneType","ios_carplay");
        }

        mContext.sendBroadcast(intent);

        Bundle arg = intent.getExtras();

        if (!NameMatcher.getInstance().getPackageName().equals(BroadcastActionConstant.CARPLAY_COMMON_ACTION)) {
            LogUtil.d(TAG, "send  broadcast action " + intent.getAction());
        }
        LogUtil.d(TAG, "send disconnected broadcast: " + arg.toString());
        //清除手机连接模式，确保DISCONNECT后，手机MODE不固定在那里
        MirrorSDKManager.getInstance().clearPhoneMode();
    }

    /**
     * Carries only status=ENTER, with no phone mode or type extras.
     */
    private void sendCarplayEnterBoadcast() {
        LogUtil.d(TAG, "send enter broadcast");
        Intent intent = new Intent();
        intent.setAction(BroadcastActionConstant.CARPLAY_COMMON_ACTION);
        intent.putExtra("status", "ENTER");

        mContext.sendBroadcast(intent);

        Bundle arg = intent.getExtras();

        if (!NameMatcher.getInstance().getPackageName().equals(BroadcastActionConstant.CARPLAY_COMMON_ACTION)) {
            LogUtil.d(TAG, "send  broadcast action " + intent.getAction());
        }
        LogUtil.d(TAG, "send  broadcast: " + arg.toString());
    }

    /**
     * Carries only status=SERVICE_READY.
     */
    private void sendCarPlayServiceReadyBroadcast() {
        LogUtil.d(TAG, "send SpeedPlay ready broadcast");
        Intent intent = new Intent();
        intent.setAction(BroadcastActionConstant.CARPLAY_COMMON_ACTION);
        intent.putExtra("status", "SERVICE_READY");

        mContext.sendBroadcast(intent);

        Bundle arg = intent.getExtras();
        if (!NameMatcher.getInstance().getPackageName().equals(BroadcastActionConstant.CARPLAY_COMMON_ACTION)) {
            LogUtil.d(TAG, "send  broadcast action " + intent.getAction());
        }
        LogUtil.d(TAG, "send  broadcast: " + arg.toString());
    }

    /**
     * Sends status=REQ_BT_PAIRING with the given address unchanged in the address extra. No check
     * is made on the value, so a null btMac is put in as is.
     */
    public void sendRequestPairBluetoothMacBroadcast(String btMac) {
        LogUtil.d(TAG,"sendRequestPairBluetoothMacBroadcast");
        Intent intent = new Intent();
        intent.setAction(BroadcastActionConstant.CARPLAY_COMMON_ACTION);
        intent.putExtra("status", "REQ_BT_PAIRING");
        intent.putExtra("address", btMac);
        mContext.sendBroadcast(intent);
        Bundle arg = intent.getExtras();
        if (!NameMatcher.getInstance().getPackageName().equals(BroadcastActionConstant.CARPLAY_COMMON_ACTION)) {
            LogUtil.d(TAG, "send  broadcast action " + intent.getAction());
        }
        LogUtil.d(TAG, "send  broadcast: " + arg.toString());
    }

    /**
     * Differs from sendCarplayExitBoadcast only in its status value, BACK_EXIT instead of EXIT.
     */
    public void sendCarplayBackExitBoadcast() {
        LogUtil.d(TAG, "send back exit broadcast");
        Intent intent = new Intent();
        intent.setAction(BroadcastActionConstant.CARPLAY_COMMON_ACTION);
        intent.putExtra("status", "BACK_EXIT");

        mContext.sendBroadcast(intent);

        Bundle arg = intent.getExtras();


        if (!NameMatcher.getInstance().getPackageName().equals(BroadcastActionConstant.CARPLAY_COMMON_ACTION)) {
            LogUtil.d(TAG, "send  broadcast action " + intent.getAction());
        }
        LogUtil.d(TAG, "send  broadcast: " + arg.toString());
    }

    /**
     * Public, and also reached from the dispatcher through TYPE_EXIT.
     */
    public void sendCarplayExitBoadcast() {
        LogUtil.d(TAG, "send exit broadcast");
        Intent intent = new Intent();
        intent.setAction(BroadcastActionConstant.CARPLAY_COMMON_ACTION);
        intent.putExtra("status", "EXIT");

        mContext.sendBroadcast(intent);

        Bundle arg = intent.getExtras();

        if (!NameMatcher.getInstance().getPackageName().equals(BroadcastActionConstant.CARPLAY_COMMON_ACTION)) {
            LogUtil.d(TAG, "send  broadcast action " + intent.getAction());
        }
        LogUtil.d(TAG, "send  broadcast: " + arg.toString());
    }

    /**
     * 请求和丢弃焦点消息广播
     *
     * @param isRequest true 请求焦点 ，false 丢弃焦点
     */
    private void sendCarPlayAudioFocusBroadcast(boolean isRequest) {
        LogUtil.d(TAG, "send status or command broadcast");
        Intent intent = new Intent();
        intent.setAction(BroadcastActionConstant.CARPLAY_COMMON_ACTION);
        // Request and abandon both carry this same command. The two differ only in the phoneType
        // extra chosen from isRequest just below.
        intent.putExtra("command", "REQ_OS_AUDIO_FOCUS");
        String phoneMode=MirrorSDKManager.getInstance().getPhoneMode();
        intent.putExtra("phoneMode",phoneMode);

        if(isRequest){
            intent.putExtra("phoneType","ios_carplay");
        }else {
            intent.putExtra("phoneType","android_auto_release");
        }

        mContext.sendBroadcast(intent);

        Bundle arg = intent.getExtras();

        if (!NameMatcher.getInstance().getPackageName().equals(BroadcastActionConstant.CARPLAY_COMMON_ACTION)) {
            LogUtil.d(TAG, "send  broadcast action " + intent.getAction());
        }
        LogUtil.d(TAG, "send  broadcast: " + arg.toString());
    }

    /**
     * Generic sender in which null or empty arguments are left out of the intent. For example,
     * ("SIRI_ON", "") yields an intent with status=SIRI_ON and no command key.
     */
    private void sendCarplayBoadcast(String status, String command) {
        LogUtil.d(TAG, "send status or command broadcast");
        Intent intent = new Intent();
        intent.setAction(BroadcastActionConstant.CARPLAY_COMMON_ACTION);

        if (!TextUtils.isEmpty(status)) {
            intent.putExtra("status", status);
        }

        if (!TextUtils.isEmpty(command)) {
            intent.putExtra("command", command);
        }

        mContext.sendBroadcast(intent);

        Bundle arg = intent.getExtras();

        if (!NameMatcher.getInstance().getPackageName().equals(BroadcastActionConstant.CARPLAY_COMMON_ACTION)) {
            LogUtil.d(TAG, "send  broadcast action " + intent.getAction());
        }
        LogUtil.d(TAG, "send  broadcast: " + arg.toString());
    }

    /**
     * Works like sendCarplayBoadcast but also attaches phoneMode and phoneType, using the same
     * auto_wired/auto_wireless rule as the connection broadcasts.
     */
    private void sendCarplayPhoneBroadcast(String status, String command) {
        LogUtil.d(TAG,"sendCarplayPhoneBroadcast");
        Intent intent = new Intent();
        intent.setAction(BroadcastActionConstant.CARPLAY_COMMON_ACTION);

        if (!TextUtils.isEmpty(status)) {
            intent.putExtra("status", status);
        }

        if (!TextUtils.isEmpty(command)) {
            intent.putExtra("command", command);
        }

        String phoneMode=MirrorSDKManager.getInstance().getPhoneMode();
        intent.putExtra("phoneMode",phoneMode);

        if("auto_wired".equals(phoneMode) ||"auto_wireless".equals(phoneMode)) {
            intent.putExtra("phoneType","android_auto_release");
        }else {
            intent.putExtra("phoneType","ios_carplay");
        }

        mContext.sendBroadcast(intent);

        Bundle arg = intent.getExtras();

        if (!NameMatcher.getInstance().getPackageName().equals(BroadcastActionConstant.CARPLAY_COMMON_ACTION)) {
            LogUtil.d(TAG, "send  broadcast action " + intent.getAction());
        }
        LogUtil.d(TAG, "send  broadcast: " + arg.toString());
    }

    /**
     * Request and abandon differ only in the boolean they pass. The type and focus arguments do
     * not reach the broadcast.
     */
    public void sendCarplayRequestAudioFocus(int type, int durationHint, int focusChange) {
        sendCarPlayAudioFocusBroadcast(true);
    }

    public void sendCarplayAbandonAudioFocus(int type, int durationHint, int focusChange) {
        sendCarPlayAudioFocusBroadcast(false);
    }

    /**
     * Routing through the dispatcher means the event code gets logged and the intent carries
     * command=CMD_MIC_START with no status.
     */
    public void sendCarplayMicRecordStart() {
        this.sendCarPlayStatusBroadcastToVehicle(TYPE_CMD_MIC_START);
    }

    public void sendCarplayMicRecordStop() {
        this.sendCarPlayStatusBroadcastToVehicle(TYPE_CMD_MIC_STOP);
    }
}
