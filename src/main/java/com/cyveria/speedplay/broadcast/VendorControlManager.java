/*
 * Registers one app-wide broadcast receiver for reverse-gear start and stop, power on and off, and
 * voice mute and unmute actions, and rewrites vendor intents into the app's own reverse-gear
 * protocol. initVendorController must run before any of these broadcasts can arrive. It creates
 * the receiver, registers it on the application context and, for one customer id, also registers a
 * separate key receiver. transformIntent2Protocol is package-visible. For one customer id it turns
 * mute and unmute intents into reverse start or stop, and it passes every other intent through
 * unchanged.
 */
package com.cyveria.speedplay.broadcast;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.cyveria.speedplay.ui.BaseApplication;

import org.cyveria.mirror.sdk.MirrorSDKManager;

public class VendorControlManager {
    private static final String TAG = "VendorControlManager";
    /**
     * Extra key put on converted reverse-start intents: 1 means mute, 0 means unmute.
     */
    public static final String EXTRA_IS_MUTE = "extra_mute";

    private VendorBroadcastReceiver receiver;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile VendorControlManager instance;
    private static final Object mLock =  new Object();

    private VendorControlManager(){

    }

    /**
     * The first null check skips locking once the instance exists, and the second check inside the
     * lock stops two racing threads from each creating one.
     */
    public static VendorControlManager getInstance(){
        if (instance == null){
            synchronized (mLock){
                if (instance == null){
                    instance = new VendorControlManager();
                }
            }
        }
        return instance;
    }

    /**
     * Call once: each call builds and registers another receiver and replaces the field.
     */
    public void initVendorController(){
        receiver=new VendorBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActionConstant.CARPLAY_COMPETOR_ACTION_BACKCAR_START);
        intentFilter.addAction(BroadcastActionConstant.CARPLAY_COMPETOR_ACTION_BACKCAR_STOP);
        intentFilter.addAction(BroadcastActionConstant.CARPLAY_COMPETOR_ACTION_POWER_OFF);
        intentFilter.addAction(BroadcastActionConstant.CARPLAY_COMPETOR_ACTION_POWER_ON);

        //添加 mute unmute 逻辑
        intentFilter.addAction("com.unisound.intent.action.DO_MUTE");
        intentFilter.addAction("com.unisound.intent.action.DO_UNMUTE");

        // Registered on the application context, so the receiver is not bound to any activity's
        // lifetime.
        BaseApplication.getApplication().registerReceiver(receiver, intentFilter);

        // The key receiver is kept only in a local variable, so no reference to it remains after
        // registration.
        if ("nwd_am".equals(MirrorSDKManager.getInstance().getCustomerId())) {
            NwdAmKeyReceiver nwdAmKeyReceiver = new NwdAmKeyReceiver();
            IntentFilter intentFilter2 = new IntentFilter("com.nwd.action.ACTION_KEY_VALUE");
            BaseApplication.getApplication().registerReceiver(nwdAmKeyReceiver, intentFilter2);
        }
    }

    /**
     * 转换客户发送的广播，转换为本应用的广播格式.
     */
    Intent transformIntent2Protocol(Intent intent, String action) {
        //判断客户是否是指定客户
        if ("dingwei".equals(MirrorSDKManager.getInstance().getCustomerId())) {
            //指定用户
            return transformDingWeiIntent2Protocol(intent, action);
        } else {
            // Any other customer id gets the very same intent object back.
            return intent;
        }
    }

    /**
     * 转化客户的 mute unmute 广播，转化为本应用的倒车广播格式.
     */
    private Intent transformDingWeiIntent2Protocol(Intent intent, String action) {
        //如果是 mute unmute 的广播
        if ("com.unisound.intent.action.DO_MUTE".equals(action)
                || "com.unisound.intent.action.DO_UNMUTE".equals(action)) {
            //读取倒车参数
            int isBackInt = intent.getIntExtra("reverse", 0);
            // Only an extra value of exactly 1 counts as reversing, and a missing extra defaults
            // to 0, which means not reversing.
            boolean isBackCar = (isBackInt == 1);
            Log.d("VendorBroadcastReceiver", "transformDingWeiIntent2Protocol isBackCar=" + isBackCar);
            // For example, DO_MUTE with reverse=1 becomes BACKCAR_START with extra_mute=1, and
            // DO_UNMUTE with reverse=1 becomes BACKCAR_START with 0. Either action with reverse 0
            // becomes BACKCAR_STOP without the mute extra. The new intent carries none of the
            // original extras.
            if (isBackCar) {
                //转换为倒车开始广播
                intent = new Intent(BroadcastActionConstant.CARPLAY_COMPETOR_ACTION_BACKCAR_START);
                if ("com.unisound.intent.action.DO_UNMUTE".equals(action)) {
                    //需要添加解除静音命令
                    intent.putExtra(EXTRA_IS_MUTE, 0);
                } else if ("com.unisound.intent.action.DO_MUTE".equals(action)) {
                    //需要添加mute 命令
                    intent.putExtra(EXTRA_IS_MUTE, 1);
                }
            } else {
                //非倒车时转换为倒车结束广播
                intent = new Intent(BroadcastActionConstant.CARPLAY_COMPETOR_ACTION_BACKCAR_STOP);
            }
        }
        // Actions other than mute and unmute return as received.
        return intent;
    }

}
