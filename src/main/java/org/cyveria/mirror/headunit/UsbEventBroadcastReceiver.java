/*
 * Reacts to USB attach and detach broadcasts and a CarPlay-specific disconnect action by moving
 * the work onto SpeedPlayManager's work handler. On attach it skips storage devices, records the
 * attach in UsbMuxdConnect, checks for an iPhone first and may start a wired CarPlay session;
 * otherwise, for an Android device, it may open the main activity in wired Android Auto mode.
 * Detach paths clear the attach flag and then either re-run the CarLife check or force-stop
 * CarPlay.
 */
package org.cyveria.mirror.headunit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import com.cyveria.android.auto.AndroidAutoManager;
import com.cyveria.baidu.carlife.CarlifeManager;
import com.cyveria.carplayjni.CarplayCmdSender;
import com.cyveria.carplayjni.CarplayManager;
import com.cyveria.mirror.fennora.EasyConnectManager;

import org.cyveria.mirror.util.LogUtil;
import org.cyveria.mirror.util.LogUtils;

public class UsbEventBroadcastReceiver extends BroadcastReceiver{
	private static final String TAG = "UsbEventReceiver";
    /**
     * These two strings equal the platform's UsbManager attach and detach actions; the third is a
     * custom action name matched the same way.
     */
    public static final String  USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public static final String  USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    public static final String  USB_DEVICE_DETACHED_CARPLAY = "sd_carplay_usb_disconnect_request";
    
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// A null or empty action returns before anything is posted, so the posted Runnable can
		// rely on action being non-null.
		if(TextUtils.isEmpty(action)){return;}
		// Posting keeps onReceive short and queues each event in arrival order on the one handler,
		// so an attach is fully handled before a later detach.
		SpeedPlayManager.getInstance().getWorkHandler().post(new Runnable() {
			@Override
			public void run() {
				LogUtils.tagLog(TAG, "receive action: " + action);
				if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
					LogUtils.tagLog(TAG, "receive ACTION_BOOT_COMPLETED");
				} else if(USB_DEVICE_ATTACHED.equals(intent.getAction())){
					LogUtil.e(TAG, "Usb device attached ");
					UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if(UsbMuxdConnect.getInstance().isUsbStorageDevice(usbDevice)){
						return;
					}
					UsbMuxdConnect.getInstance().setUsbAttach(true);
					// iPhone detection runs before the Android check, so a device seen as an
					// iPhone never reaches the Android Auto branch.
					if(UsbMuxdConnect.getInstance().scanIphoneDevices()){
						//iphone keep first
						boolean isOEMDisableCarplay = SpeedPlayManager.getInstance().getSettings().isOEMDisableCarplayFunction();
						boolean isOEMDisableWiredCarplay = SpeedPlayManager.getInstance().getSettings().isOEMDisableWiredCarplayFunction();
						// Wired CarPlay starts only when neither OEM switch disables it, it is
						// activated, the app is foreground or the OEM setting allows start on
						// plug-in, and EasyConnect reports disconnected.
						if(!isOEMDisableCarplay && !isOEMDisableWiredCarplay && ProductManager.getInstance().isWiredCarplayActivated()){
							boolean isAllowedStartApkOnIphoneUsbPlugin = 
									SpeedPlayManager.getInstance().getSettings().isOEMAllowedStartApkOnIphoneUsbPlugin();
							boolean isEasyDisconnected = EasyConnectManager.getInstance().isEasyDisconnected();
							if((SpeedPlayManager.getInstance().isForeground() || isAllowedStartApkOnIphoneUsbPlugin) && isEasyDisconnected){
								CarplayManager.getInstance().startupWiredCarplaySession();
							}
						}
					}else if(UsbHostSetup.isAndroidDevice(usbDevice, context)){
						boolean isAndroidAutoConnected = AndroidAutoManager.getInstance().isAndroidAutoConnected();
						boolean isCarplayConnected = CarplayManager.getInstance().isCarplayConnected();
						LogUtil.e(TAG, "Android attached, connect vehicle isAndroidAutoConnected=" + 
								isAndroidAutoConnected + "  isCarplayConnected=" + isCarplayConnected);
						// If either projection session is already connected, the new Android
						// device is left alone, including the CarLife check.
						if(!(isAndroidAutoConnected || isCarplayConnected )){							
							boolean isWiredAutoConnect = SpeedPlayManager.getInstance().getSettings().isWiredAutoConnect();
							LogUtil.e(TAG, "Android attached, connect vehicle isWiredAutoConnect=" + isWiredAutoConnect);
							// Two customer ids start wired Android Auto unconditionally; the three
							// in the next test also need the wired auto-connect setting.
							// getCustomerId must not return null here.
							if(SolutionManager.getInstance().getCustomerId().equals("lanjingzhilian") ||
							   SolutionManager.getInstance().getCustomerId().equals("nwd")){
								LogUtil.e(TAG, "Android attached, startMainActivity usb_android_auto");
								SpeedPlayManager.getInstance().setPhoneMode("auto_wired");
								SpeedPlayManager.getInstance().startMainActivity("usb_android_auto");
								UsbMuxdConnect.getInstance().setUsbAttach(true);
							}else if((SolutionManager.getInstance().getCustomerId().equals("jinganchi") ||
									  SolutionManager.getInstance().getCustomerId().equals("xinchi") ||
									  SolutionManager.getInstance().getCustomerId().equals("xiaoqiang")) && isWiredAutoConnect){
								LogUtil.e(TAG, "Android attached, startMainActivity usb_android_auto jac");
								SpeedPlayManager.getInstance().setPhoneMode("auto_wired");
								SpeedPlayManager.getInstance().startMainActivity("usb_android_auto");
								UsbMuxdConnect.getInstance().setUsbAttach(true);
							}
							// Runs whether or not a customer id matched; its return value is not
							// used.
							CarlifeManager.getInstance().isCanUseCarlife();
						}
					}
				} else if(USB_DEVICE_DETACHED.equals(intent.getAction())){
					UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					// Storage devices leave the attach flag as it is, as attach skipped them.
					if (!UsbMuxdConnect.getInstance().isUsbStorageDevice(usbDevice)) {
						UsbMuxdConnect.getInstance().setUsbAttach(false);
					}
					LogUtil.d(TAG, "#######  Usb device detached  [Change default Usb Connected type]");
					if(!AndroidAutoManager.getInstance().isAndroidAutoConnected()
							&& !CarplayManager.getInstance().isCarplayConnected()){
						CarlifeManager.getInstance().isCanUseCarlife();
					}
				} else if(USB_DEVICE_DETACHED_CARPLAY.equals(intent.getAction())){
					UsbMuxdConnect.getInstance().setUsbAttach(false);
					LogUtil.e(TAG, " CARPLAY Usb device detached " + CarplayManager.getInstance().isCarplayConnected());
					if(CarplayManager.getInstance().isCarplayConnected()){
						CarplayCmdSender.getInstance().forceStopCarplay();
					}
					LogUtil.d(TAG, "#######  CARPLAY Usb device detached  [Change default Usb Connected type]");					
				}
			}
		});
	}
}
