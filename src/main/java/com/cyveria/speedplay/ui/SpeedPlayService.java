/*
 * Runs as a background service with no binding that links a screen-mirroring SDK to the vehicle
 * side. onCreate registers three observers with SDK singletons, and onDestroy removes the same
 * instances. SpeedPlayObserver turns SDK callbacks into status broadcasts through
 * BroadcastSenderManager and, for one customer id, starts certificate activation once a device id
 * and a network are both present. MediaButtonObserver passes key-up media button events back into
 * the SDK. FennoRaObserver reacts when the other connection app opens or resumes. A configuration
 * change compared against the state captured at creation ends the whole process.
 */
package com.cyveria.speedplay.ui;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.cyveria.mirror.fennora.EasyConnectManager;
import com.cyveria.speedplay.broadcast.BroadcastSenderManager;
import com.cyveria.speedplay.message.QuatetecMsgHandlerCenter;
import com.cyveria.speedplay.util.AssetUtil;

import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.media.session.IMediaButtonTool;
import org.cyveria.mirror.media.session.MediaButtonManager;
import org.cyveria.mirror.sdk.ActivateResultListener;
import org.cyveria.mirror.sdk.IEasyCompatibleTool;
import org.cyveria.mirror.sdk.IMirrorTool;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.FileUtil;
import org.cyveria.mirror.util.NetworkUtils;

/**
 * 后台服务
 */
public class SpeedPlayService extends Service {
    private static final String TAG = "SpeedPlayService";

    /**
     * Copy of the configuration taken in onCreate and never refreshed, so each later change is
     * compared with the startup orientation.
     */
    private Configuration currentConfig;
    /**
     * Auto-rotation system property read once in onCreate; "-1" is the fallback when the property
     * is unset.
     */
    private String mDWCurrentOrition;
    /**
     * The observers are created with the service so that onDestroy removes exactly the instances
     * onCreate registered.
     */
    private SpeedPlayObserver mSpeedPlayObserver = new SpeedPlayObserver();
    private FennoRaObserver mEasyObserver = new FennoRaObserver();
    private MediaButtonObserver mMediaButtonObserver = new MediaButtonObserver();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate...");
        // The Configuration is copied, so later changes to the live resource configuration cannot
        // alter this baseline.
        currentConfig = new Configuration(getResources().getConfiguration());
        mDWCurrentOrition = MirrorSystemProperties.getSystemProperty("persist.sf.autorotation", "-1");

        // The mirror tool is registered before the device id is read, so an id that arrives
        // through the callback after this point is not missed.
        MirrorSDKManager.getInstance().setMirrorTool(mSpeedPlayObserver);
        // If the id is already available, the callback is called by hand so activation does not
        // wait for the SDK to report it again. An empty id skips this, and activation then relies
        // on the SDK calling onReceiveDeviceId or onNetworkAvailable.
        String deviceId = SpeedPlayManager.getInstance().getMfiUuid();
        if (!TextUtils.isEmpty(deviceId)) {
            mSpeedPlayObserver.onReceiveDeviceId(deviceId);
        }
        // The FennoRa observer is only installed when the SDK runs in mutex mode with FennoRa.
        if (MirrorSDKManager.getInstance().isUseMutexFennoRa())
            MirrorSDKManager.getInstance().setEasyCompatibleTool(mEasyObserver);
        MediaButtonManager.getInstance().setIMediaButtonTool(mMediaButtonObserver);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged old:" + currentConfig.orientation + "  new:" + newConfig.orientation);
        try {
            boolean isChange = false;
            // A different orientation is enough on its own. Example: 1 at startup and 2 now sets
            // isChange and the process is killed.
            if (currentConfig.orientation != newConfig.orientation) {
                isChange = true;
            } else if ("dingwei".equals(MirrorSDKManager.getInstance().getCustomerId())) {
                String currentOrition = MirrorSystemProperties.getSystemProperty("persist.sf.autorotation", "-1");
                Log.d(TAG, "onConfigurationChanged mDWCurrentOrition:" + mDWCurrentOrition + "  currentOrition:" + currentOrition);
                isChange = !currentOrition.equals(mDWCurrentOrition);
            }
            Log.d(TAG, "onConfigurationChanged isChange:" + isChange);

            if (isChange) {
                // Ends the whole process rather than updating currentConfig, so the baselines are
                // never refreshed within a running process.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Exception e) {
            // Any failure in the check is only logged, and the process keeps running.
            Log.d(TAG, "onConfigurationChanged,exception: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy...");
        // Removal goes through the same SDK singletons used in onCreate, so the observers stop
        // receiving callbacks after destruction.
        MirrorSDKManager.getInstance().removeMirrorTool(mSpeedPlayObserver);
        MirrorSDKManager.getInstance().removeEasyCompatibleTool(mEasyObserver);
        MediaButtonManager.getInstance().removeIMediaButtonTool(mMediaButtonObserver);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind. The service is only started.
        return null;
    }

    /**
     * Static nested class, so it holds no reference to the service instance. It only calls
     * singletons.
     */
    private static final class SpeedPlayObserver implements IMirrorTool {

        @Override
        public void onMirrorConnectStatusChange(int statusCode) {
            Log.d(TAG, "onMirrorConnectStatusChange: " + statusCode);
            // Each recognised code maps to one vehicle broadcast value. Any code other than 1000,
            // 1001 or 1002 does nothing.
            switch (statusCode) {
                case 1000:
                    BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(2);
                    break;
                case 1001:
                    Log.d(TAG, "onMirrorConnectStatusChange: " + SolutionManager.getInstance().getCustomerId() + "  " + SolutionManager.getInstance().getCustomerId().equals("sinuowei_rk"));
                    // For 1001 the broadcast is sent only when the solution's customer id matches
                    // exactly.
                    if (SolutionManager.getInstance().getCustomerId().equals("sinuowei_rk")) {
                        BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(30);
                    }
                    break;
                case 1002:
                    BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(1);
                    // Only SD reverse products copy the day/night property into the SDK. "1" means
                    // night, and any other value, including the default "0", means day.
                    if (FileUtil.isSdReverseProduct()) {
                        String reverseNight = MirrorSystemProperties.getSystemProperty("sys.quatetec.revert.daynight.mode", "0");
                        boolean isNight = reverseNight.equals("1");
                        MirrorSDKManager.getInstance().setNightMode(isNight);
                    }
                    break;
            }
        }

        @Override
        public void onMirrorSDKCoreConnected() {

        }

        @Override
        public void onMirrorSDKCoreDisconnected() {

        }

        @Override
        public void onAudioFocusChange(int focusChange) {

        }


        @Override
        public boolean onRequestAudioFocus(int streamType, int focusAction, int usage) {
            // The request is only forwarded as a broadcast. true is returned at once whatever the
            // vehicle side later does.
            BroadcastSenderManager.getInstance().sendCarplayRequestAudioFocus(streamType, focusAction, usage);
            return true;
        }


        @Override
        public boolean onRequestAbandonAudioFocus(int streamType, int focusAction, int usage) {
            BroadcastSenderManager.getInstance().sendCarplayAbandonAudioFocus(streamType, focusAction, usage);
            return true;
        }

        @Override
        public void onRequestRuntimePermissions(int requestCode, String... permissions) {

        }




        @Override
        public void onRequestSettingsWrite() {

        }

        @Override
        public void onRequestDisableBluetooth() {

        }

        @Override
        public void onVoiceRecordStart() {
            BroadcastSenderManager.getInstance().sendCarplayMicRecordStart();
        }

        @Override
        public void onVoiceRecordStop() {
            BroadcastSenderManager.getInstance().sendCarplayMicRecordStop();
        }

        @Override
        public void onLinkPhoneInTheCall() {
            BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(10);
        }

        @Override
        public void onLinkPhoneHangupTheCall() {
            BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(11);
        }

        @Override
        public void onCarPlaySiriState(int started, int state) {
            // The started argument is ignored. Only states 2 and -1 produce a broadcast.
            switch (state) {
                case 2:
                    BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(17);
                    break;
                case -1:
                    BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(18);
                    break;
            }
        }

        @Override
        public void onNetworkAvailable() {
            // One of two entry points into activation. The other is onReceiveDeviceId when the
            // network is already up.
            bulkActivated();
        }

        @Override
        public void onNetworkUnavailable() {

        }

        @Override
        public void onBluetoothConnectStatus(int status) {

        }

        @Override
        public void onMusicPlayState(int state) {
            // States other than 0 and 1 send nothing.
            if (state == 0) { //pause
                BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(20);
            } else if (1 == state) { //play
                BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(19);
            }
        }

        @Override
        public void onCarPlayPhoneBluetoothName(String phoneName) {

        }

        @Override
        public void onAltVoiceState(int state) {
            if (state == 0) { //pause
                BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(22);
            } else if (1 == state) { //play
                BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(21);
            }
        }

        @Override
        public void onProductActivatedSuccess() {

        }

        @Override
        public void onProductActivatedFailure(int errorCode) {

        }

        @Override
        public void onWifiSwitchStateChange(int state) {

        }

        @Override
        public void onWifiAPSwitchState(int state) {

        }

        @Override
        public void onCarplayRunningEnvironmentError(int errorCode) {

        }

        @Override
        public void onProductUndoActivatedAuth() {

        }

        @Override
        public void onReceiveDeviceId(String deviceId) {
            // Network availability is checked here because activation needs it. Without a network,
            // onNetworkAvailable starts activation later.
            boolean isAvailable = NetworkUtils.isNetworkAvailable();
            Log.d(TAG, "onReceiveDeviceId isNetworkAvailable=" + isAvailable);
            if (isAvailable) {
                bulkActivated();
            }
        }

        @Override
        public void onRegisterHeadSet() {
            BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(24);
        }

        @Override
        public void onUnregisterHeadSet() {
            BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(25);
        }

        @Override
        public void onRequestOemOtgControl(int state) {
            // Any state other than 0 is treated as on. For example, 2 sends 27.
            if (state == 0) { //usb off
                BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(26);
            } else { //usb on
                BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(27);
            }
        }

        @Override
        public void onRequestPairedBluetooth(byte[] phoneMac, String btMac) {
            Log.d("DesonKey", "onRequestPairedBluetooth: " + btMac);
            BroadcastSenderManager.getInstance().sendRequestPairBluetoothMacBroadcast(btMac);
        }

        @Override
        public void onCarPlayRingStart() {
            BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(28);
        }

        @Override
        public void onCarPlayRingStop() {
            BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(29);
        }

        @Override
        public void onHalLayerErrorCodeChange() {


        }

        @Override
        public void onIPhonePluginOtgInterface(boolean isUseOtgHostin) {

        }

        @Override
        public void sd_status_notify(int state) {

        }

        /**
         * Both entry points run through this guard. It requires the matching customer id and a
         * product not yet activated, so an activated product never sends a new request.
         */
        private void bulkActivated() {
            if ("xinchi".equals(SolutionManager.getInstance().getCustomerId()) && !MirrorSDKManager.getInstance().isProductActivated()) {
                String Cert = AssetUtil.getInstance().readProductCert();
                Log.d(TAG, "onNetworkAvailable bulkActivated");
                // An empty or missing certificate from the assets stops activation silently.
                if (!TextUtils.isEmpty(Cert)) {
                    bulkActivated(Cert);
                }
            }
        }

        /**
         * Runs asynchronously through the listener. Each outcome writes the factory-test activate
         * property: "1" on success and "0" for both failure paths.
         */
        private void bulkActivated(String cert) {
            MirrorSDKManager.getInstance().requestActivateProductByCertificate(cert, new ActivateResultListener() {
                @Override
                public void onReallySuccess(int UsedCount) {
                    Log.d(TAG, "bulkActivated onReallySuccess: " + UsedCount);
                    MirrorSystemProperties.setSystemProperty("persist.quatetec.factorytest.activate", "1");
                }

                @Override
                public void onFailure(String result) {
                    Log.d(TAG, "bulkActivated onFailure: " + result);
                    MirrorSystemProperties.setSystemProperty("persist.quatetec.factorytest.activate", "0");
                }

                @Override
                public void onCodeError(int errCode, String result) {
                    Log.d(TAG, "bulkActivated onCodeError: " + errCode + " msg: " + result);
                    MirrorSystemProperties.setSystemProperty("persist.quatetec.factorytest.activate", "0");
                }
            });
        }


    }

    private static class MediaButtonObserver implements IMediaButtonTool {
        @Override
        public void onMediaButtonEvent(KeyEvent keyEvent) {
            // Read before the customer check because it is also logged. Only the non-customer
            // branch uses it.
            boolean isForeground = MirrorSDKManager.getInstance().isForeground();
            Log.d("DesonKey", "onMediaButtonEvent: " + keyEvent.toString() + "  isForeground=" + isForeground);
            // For this customer id, key-up events are forwarded whether or not the SDK is in the
            // foreground.
            if ("dingwei".equals(MirrorSDKManager.getInstance().getCustomerId())) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                    MirrorSDKManager.getInstance().notifyKeyEventChange(keyEvent);
            } else {
                // Otherwise events are forwarded only while the SDK is not in the foreground.
                // Key-down events are never forwarded, so each press reaches the SDK once.
                if (!isForeground) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                        MirrorSDKManager.getInstance().notifyKeyEventChange(keyEvent);
                }
            }
        }
    }

    /**
     * Inner, not static, class. It is registered in onCreate only under mutex mode and is
     * cleared in onDestroy.
     */
    private final class FennoRaObserver implements IEasyCompatibleTool {
        @Override
        public void onFennoraOpen() {
            Log.d(TAG,"onFennoraOpen");
            // Opening and screen resume share one handler, so both run the same exit sequence.
            onEasyShow();
        }

        @Override
        public void onFennoraScreenResume() {
            Log.d(TAG,"onFennoraScreenResume");
            onEasyShow();
        }

        @Override
        public void onFennoraLinkIn() {

        }

        @Override
        public void onFennoraMirrorIn() {

        }

        @Override
        public void onFennoraLinkOut() {

        }

        @Override
        public void onFennoraMirrorOut() {

        }

        @Override
        public void onFennoraQuit() {

        }

        @Override
        public void onFennoraScreenPause() {

        }

        private  void onEasyShow(){
            // Skipped when SpeedPlay and FennoRa run as one combined app.
            if(!EasyConnectManager.isSpeedPlayFennoraAllInOne()){

                // Clears the solution-enter flag and marks the exit mode as "normal" before the
                // broadcasts go out.
                MirrorSDKManager.getInstance().setSolutionActionEnter(false);

                MirrorSystemProperties.setSystemProperty("sys.speedplay.exit.mode", "normal");
                Log.d(TAG, "ACTION_EXIT,isConnected: "+MirrorSDKManager.getInstance().isConnected());
                // The broadcast with value 2 is sent only while the SDK reports a connection. 6 is
                // always sent, and message 6000 is then dispatched to the handler center.
                if(MirrorSDKManager.getInstance().isConnected()) {
                    BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(2);
                }
                BroadcastSenderManager.getInstance().sendCarPlayStatusBroadcastToVehicle(6);
                QuatetecMsgHandlerCenter.dispatchMessage(6000);
            }
        }
    }

}
