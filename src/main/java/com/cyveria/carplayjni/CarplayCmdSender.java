/*
 * Turns head-unit events into calls on the CarPlay requester held by CarplayManager, running most
 * of them as tasks on one private HandlerThread so native calls run in order, away from the
 * caller's thread. requestCarplayInit writes the fixed device description through setValue:
 * identity, display and touch pixel sizes, physical size in millimetres and frame rate. It then
 * calls init. Later, startLinkCarplay or its variants post a task that adds per-connection keys
 * (Bluetooth addresses, hotspot credentials and channel, auth flag, session timeout) and calls
 * start with the wired or wireless link type. Handler message 0 is a delayed link start that
 * carries the phone mode, and message 100 is a delayed key-frame request. Foreground, background
 * and media changes are each sent as one eleven-argument CarplayChangeModes call.
 */
package com.cyveria.carplayjni;

import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import com.cyveria.carplayjni.CarplayConstants.AppleUIApp;
import com.cyveria.carplayjni.CarplayConstants.CarplayConstraint;
import com.cyveria.carplayjni.CarplayConstants.CarplayInitialMode;
import com.cyveria.carplayjni.CarplayConstants.CarplayLinkType;
import com.cyveria.carplayjni.CarplayConstants.CarplaySpeechMode;
import com.cyveria.carplayjni.CarplayConstants.CarplayTransferPriority;
import com.cyveria.carplayjni.CarplayConstants.CarplayTransferType;
import com.cyveria.carplayjni.CarplayConstants.CarplayTriState;
import com.cyveria.carplayjni.CarplayConstants.DriverPosition;

import org.cyveria.mirror.carplay.BTProxyManager;
import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.headunit.PlatformName;
import org.cyveria.mirror.headunit.Settings;
import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.message.MsgHandlerCenter;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.support.wifi.MirrorWifiManager;
import org.cyveria.mirror.util.ByteTool;
import org.cyveria.mirror.util.CarplayConfUtil;
import org.cyveria.mirror.util.FileUtil;
import org.cyveria.mirror.util.PhoneUtil;

public class CarplayCmdSender {
	/**
	 * Volatile so that the unlocked first check in getInstance never sees a reference to a sender
	 * whose constructor has not finished.
	 */
	private static volatile CarplayCmdSender instance;
	/**
	 * Language code to home-screen car label text, filled once by the static block below and
	 * looked up by setCarplayHomeCarLabel.
	 */
	private static HashMap<String, String> mLanguageMap = new HashMap<>();

	/**
	 * Field initializers run before this body, so mInstallThread already exists here. It must be
	 * started before getLooper, because a HandlerThread that was never started has no looper to
	 * give to the Handler.
	 */
	private  CarplayCmdSender() {
		this.mInstallThread.start();
		this.mInstallHandler = new Handler(this.mInstallThread.getLooper()){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int what = msg.what;
				// Message 0 comes from startLinkCarplay. Its obj is the phone mode captured when
				// the delay was scheduled, and it is written back first because the task posted by
				// startLinkCarplayReally reads the mode again when it runs.
				if(what==0 && msg.obj!=null && (msg.obj instanceof String)){
					String phoneMode = (String)msg.obj;
					Log.d("wifi","finish delay: "+phoneMode);
					SpeedPlayManager.getInstance().setPhoneMode(phoneMode);
					startLinkCarplayReally();
				}else if(what==100){
					boolean isCarplayConnected = CarplayManager.getInstance().isCarplayConnected();
					boolean isMirroring = CarplayManager.getInstance().isMirroring();
					boolean isXinChi = "xinchi".equals(SolutionManager.getInstance().getCustomerId());
					Log.d("wifi","handleMsg forceKeyFrame isCarplayConnected="+isCarplayConnected+"  isMirroring="+isMirroring+"  isXinChi="+isXinChi);
					if ((isCarplayConnected && !isMirroring) || (isXinChi && isCarplayConnected)) {
						Log.d("wifi","handleMsg forceKeyFrame1");
						CarplayManager.getInstance().getCarplayRequester().forceKeyFrame();
					}
				}
			}

		};
	}

	static {
		mLanguageMap.put("zh", "\u6c7d\u8f66");
		mLanguageMap.put("en", "Car");
		mLanguageMap.put("ar", "\u0633\u064a\u0627\u0631\u0629");
		mLanguageMap.put("de", "Auto");
		mLanguageMap.put("es", "coche");
		mLanguageMap.put("ja", "\u8eca");
		mLanguageMap.put("ko", "\ucc28");
		mLanguageMap.put("th", "\u0e23\u0e16\u0e22\u0e19\u0e15\u0e4c");
		mLanguageMap.put("fa", "\u0645\u0627\u0634\u06cc\u0646");
		mLanguageMap.put("fr", "voiture");
		mLanguageMap.put("it", "auto");
		mLanguageMap.put("iw", "\u05d0\u05d5\u05d8\u05d5");
		mLanguageMap.put("pt", "carro");
		mLanguageMap.put("ru", "\u043c\u0430\u0448\u0438\u043d\u0430");
		mLanguageMap.put("tr", "araba");
	}

	/**
	 * Monitor for the double-checked creation in getInstance. It is static because no instance
	 * exists yet when it is first needed.
	 */
	private static final Object mLock = new Object();
	/**
	 * The single worker thread. Every posted task and delayed message below runs here one after
	 * another, so a stop, a start and key events queued from different callers never overlap.
	 */
	private HandlerThread mInstallThread = new HandlerThread("CarplayCmdSenderThread");
	private Handler mInstallHandler;

	/**
	 * The first call creates the sender and starts its worker thread. Later calls return the same
	 * object without taking the lock.
	 */
	public static CarplayCmdSender getInstance() {
		if (null == instance) {
			synchronized (mLock) {
				if (null == instance) {
					instance = new CarplayCmdSender();
				}
			}
		}
		return instance;
	}

	/**
	 * Runs on the caller's thread. The screen is handed back (Take, user-initiated priority, Siri
	 * allowed anytime) only when mirroring or when screen type is 1; otherwise nothing is sent to
	 * the phone.
	 */
	public void onUIExited() {
		Log.d("video", "request carplay to onUIExited: " + CarplayManager.getInstance().isMirroring());
		int screen = CarplayManager.getInstance().getScreenType();
		Log.d("video", "request carplay to onUIExited screen: " + screen);
		if (CarplayManager.getInstance().isMirroring() || screen == 1) {
			int transferType1 = CarplayTransferType.CarplayTransferType_Take.getType();
			int transferPriority1 = CarplayTransferPriority.CarplayTransferPriority_UserInitiated.getPriority();
			int carplaConstraint1 = CarplayConstraint.CarplayConstraint_UserInitiated.getConstraint();
			int siriConstraint1 = CarplayConstraint.CarplayConstraint_Anytime.getConstraint();
			int transferType2 = CarplayTransferType.CarplayTransferType_NotApplicable.getType();
			int transferPriority2 = CarplayTransferPriority.CarplayTransferPriority_NotApplicable.getPriority();
			int carplaConstraint2 = CarplayConstraint.CarplayConstraint_NotApplicable.getConstraint();;
			int siriConstraint2 = CarplayConstraint.CarplayConstraint_NotApplicable.getConstraint();
			int driverRoleState = CarplayTriState.CarplayTriState_NotApplicable.getState();
			int siriActivityState = CarplaySpeechMode.CarplaySpeechMode_NotApplicable.getMode();
			int detoxifyState = CarplayTriState.CarplayTriState_NotApplicable.getState();
			Log.d("video", "request carplay to background");
			CarplayManager.getInstance().getCarplayRequester().CarplayChangeModes(
					transferType1, transferPriority1, carplaConstraint1, siriConstraint1,
					transferType2, transferPriority2, carplaConstraint2, siriConstraint2,
					driverRoleState, siriActivityState, detoxifyState);
		}
		// Runs on both branches, so a key-frame request still pending from an earlier
		// requestTransferVideoData cannot fire after the UI has gone away.
		mInstallHandler.removeMessages(100);
	}

	/**
	 * Pending delayed starts are removed before the stop is queued, so a message 0 still waiting
	 * cannot restart the link afterwards. A start task that was already posted still runs first,
	 * because it is ahead of the stop on the same queue.
	 */
	public void forceStopCarplay() {
		cancelStartLinkCarplayTask();
		mInstallHandler.post(new Runnable() {

			@Override
			public void run() {
				CarplayManager.getInstance().getCarplayRequester().stop();
			}
		});
	}

	/**
	 * Requests the normal CarPlay UI and then sends Untake for the screen, both directly on the
	 * caller's thread, with every other field marked not applicable.
	 */
	public void requestTransferVideoData() {
		Log.d("video", "request carplay to foreground before: " + CarplayManager.getInstance().getScreenType());
		CarplayManager.getInstance().getCarplayRequester().requestUI(AppleUIApp.AppleUIAppNomal.getState());
		int transferType1 = CarplayTransferType.CarplayTransferType_Untake.getType();
		int transferPriority1 = CarplayTransferPriority.CarplayTransferPriority_NotApplicable.getPriority();
		int carplaConstraint1 = CarplayConstraint.CarplayConstraint_NotApplicable.getConstraint();
		int siriConstraint1 = CarplayConstraint.CarplayConstraint_NotApplicable.getConstraint();
		int transferType2 = CarplayTransferType.CarplayTransferType_NotApplicable.getType();
		int transferPriority2 = CarplayTransferPriority.CarplayTransferPriority_NotApplicable.getPriority();
		int carplaConstraint2 = CarplayConstraint.CarplayConstraint_NotApplicable.getConstraint();;
		int siriConstraint2 = CarplayConstraint.CarplayConstraint_NotApplicable.getConstraint();
		int driverRoleState = CarplayTriState.CarplayTriState_NotApplicable.getState();
		int siriActivityState = CarplaySpeechMode.CarplaySpeechMode_NotApplicable.getMode();
		int detoxifyState = CarplayTriState.CarplayTriState_NotApplicable.getState();
		Log.d("video", "request carplay to foreground");
		CarplayManager.getInstance().getCarplayRequester().CarplayChangeModes(
				transferType1, transferPriority1, carplaConstraint1, siriConstraint1,
				transferType2, transferPriority2, carplaConstraint2, siriConstraint2,
				driverRoleState, siriActivityState, detoxifyState);

		// Removing before sending keeps at most one message 100 pending, so repeated calls push
		// the key-frame request later instead of piling up requests.
		mInstallHandler.removeMessages(100);
		mInstallHandler.sendEmptyMessageDelayed(100, 1200);
	}

	/**
	 * Pass-through that asks the requester whether native Bluetooth is present.
	 */
	public boolean requestNativeBluetooth() {
		return CarplayManager.getInstance().getCarplayRequester().isNativeBluetoothExist();
	}

	/**
	 * Forwards the local adapter address bytes on the caller's thread, without queueing.
	 */
	public void setLocalBluetoothMacAddress(byte[] address) {
		CarplayManager.getInstance().getCarplayRequester().setLocalBluetoothMacAddress(address);
	}

	/**
	 * Null or empty commands return early and never reach the worker thread.
	 */
	public void sendATCommand(final String command) {
		if (TextUtils.isEmpty(command)) {
			return;
		}
		mInstallHandler.post(new Runnable() {

			@Override
			public void run() {
				CarplayManager.getInstance().getCarplayRequester().nativeSendATCommand(command);
			}
		});
	}

	/**
	 * Queued behind any earlier tasks, so a role switch takes effect only after a start or stop
	 * already posted.
	 */
	public void switchUSBPortRole(final String usbPath, final byte role) {
		mInstallHandler.post(new Runnable() {

			@Override
			public void run() {
				CarplayManager.getInstance().getCarplayRequester().switchUSBPortRole(usbPath, role);
			}
		});
	}

	/**
	 * Every key is written before the single init call at the end. Several identity values here
	 * are fixed literals, not read from the device.
	 */
	public void requestCarplayInit() {
		setValue("LINK_TYPE", (int)CarplayLinkType.CARPLAY.getType());
		setValue("NAME", "CarPlay System");
		setValue("MODEID", (String)"Linux");
		setValue("MANFACTURER", (String)"vendorco");
		setValue("SERIALNUMBER", (String)"223000ac3987cf");
		setValue("SW_VER", (String)"sw1.1.0");
		setValue("HW_VER", (String)"hw1.1.0");
		// On API 30 and above the ring-tone directory comes from a system property with a built-in
		// default. Older releases use a fixed path on shared storage.
		if (Build.VERSION.SDK_INT >= 30) {
			setValue("AUDIO_RING_PATH", MirrorSystemProperties.getSystemProperty("sys.quatetec.res.path", "/data/local/tmp/quatetec/"));
		} else {
			setValue("AUDIO_RING_PATH", "/storage/emulated/0/local/tmp/quatetec/");
		}
		// The default name is replaced by the customer id checks. The sub-customer is consulted
		// only when neither customer id matches.
		String name = "SpeedPlay";
		if ("hengchangtong".equals(SolutionManager.getInstance().getCustomerId())) {
			name = "MultiPlay";
		} else if ("dingwei".equals(SolutionManager.getInstance().getCustomerId())) {
			name = "TLINK";
		} else {
			String subCustomer = SolutionManager.getSubCustomer(GlobalTool.getInstance().getContext());
			if(!TextUtils.isEmpty(subCustomer) && subCustomer.equals("kelaide_mycar")){
				name = "My Car";
			}
		}
		setValue("VEHICLE_NAME", name);
		setValue("OEM_ICON_VISIBLE", (int)1);
		// A non-empty persist.oem.icon.label property replaces the default label. An empty
		// property keeps "Car".
		String oemIconLabel = "Car";
		String persistLabel = MirrorSystemProperties.getSystemProperty("persist.oem.icon.label", "");
		Log.d("wifi","requestCarplayInit oemLabel: "+persistLabel);
		if(!TextUtils.isEmpty(persistLabel)){
			oemIconLabel = persistLabel;
		}
		Log.d("wifi","requestCarplayInit: "+oemIconLabel);
		setValue("OEM_ICON_LABEL", oemIconLabel);
		setValue("OEM_ICON_PATH", CarplayManager.getInstance().getIconPath());
		setValue("OSINFO", (String)"Android7.0");
		setValue("IOSVER_MIN", (String)"11D257");
		setValue("GUUID", (String)"a527cd8d-7b0f-4135-674b-379f625a160d");

		// Non-reverse products send CarplayManager's driver position. Reverse products send the
		// raw persist property string (default "0") and also turn on ID3 over iAP.
		if (!FileUtil.isReverseProduct()) {
			Log.d("wifi","requestCarplayInit postion="+CarplayManager.getInstance().getDriverPostion());
			setValue("RIGHTHAND_DRIVER", CarplayManager.getInstance().getDriverPostion());
		} else {
			String sysRightHand = MirrorSystemProperties.getSystemProperty("persist.quatetec.reverse.rightHand", "0");
			setValue("RIGHTHAND_DRIVER", sysRightHand);

			setValue("ENABLE_IAP_ID3", (int)1);;
		}

		setValue("NIGHTMODE", (int)0);
		setValue("HAVE_TELBUTTON", (int)1);
		setValue("HAVE_MEDIABUTTON", (int)1);
		setValue("HAVE_KNOB", (int)1);
		setValue("HAVE_PROXSENSOR", (int)0);
		setValue("HAVE_ENHANCED_REQCARUI", (int)0);
		setValue("HAVE_ETCSUPPORTED", (int)0);
		setValue("HIFI_TOUCH", (int)1);
		setValue("LOFI_TOUCH", (int)0);
		setValue("USB_COUNRY_CODE", (int)0x21);
		setValue("PRODUCT_CODE", (int)0xa4a1);
		setValue("VERNDOR_CODE", (int)0x525);
		setValue("I2C_NUM", (int)2);
		setValue("I2C_ADDR", (int)0x22);

		// A configured size of zero or less means unset and falls back to the screen's pixel size.
		// The customer-specific clamps then run: one forces 1920x1080 whenever width is at least
		// 2000, and the other maps only exact 1920x1200 or 2000x1200 screens.
		int displayWidth = CarplayConfUtil.getInstance().getIntFromMap("CARPLAY_DISPLAY_VIDEO_WIDTH");
		if(displayWidth<=0){
			displayWidth = PhoneUtil.getInstance().getScreenWidth();
		}
		int displayHeight = CarplayConfUtil.getInstance().getIntFromMap("CARPLAY_DISPLAY_VIDEO_HEIGHT");
		if(displayHeight<=0){
			displayHeight = PhoneUtil.getInstance().getScreenHeight();
		}
		if("dingwei".equals(SolutionManager.getInstance().getCustomerId())){
			if(displayWidth>=2000){
				displayWidth = 1920;
				displayHeight = 1080;
			}
		}else if("nwd".equals(SolutionManager.getInstance().getCustomerId())){
			if((displayWidth==1920&&displayHeight==1200)
					|| (displayWidth==2000&&displayHeight==1200)){
				displayWidth = 1920;
				displayHeight = 1080;
			}
		}

		// Outside full-screen mode the status bar is taken off the height. For example, 1920x1080
		// with a 48 px bar becomes 1920x1032.
		if(!SpeedPlayManager.getInstance().getSettings().isFullScreenDisplay()){
			displayHeight -= PhoneUtil.getInstance().getStatusBarHeight(GlobalTool.getInstance().getContext());
		}
		
		// This sub-customer override runs last, so its fixed 1169x450 replaces any configured,
		// clamped or status-bar-adjusted size.
		String subCustomer = SolutionManager.getSubCustomer(GlobalTool.getInstance().getContext());
		Log.d("init", "subCustomer: "+subCustomer);
		if(!TextUtils.isEmpty(subCustomer)&&subCustomer.equals("qicheng")){
			displayWidth = 1169;
			displayHeight = 450;
		}
		
		Log.d("init", "VIDEO_WIDTH: "+displayWidth);
		Log.d("init", "VIDEO_HEIGHT: "+displayHeight);
		setValue("VIDEO_WIDTH", displayWidth);
		setValue("VIDEO_HEIGHT", displayHeight);
		// The same size is also kept in CarplayManager, alongside the VIDEO_ keys sent to the
		// requester.
		CarplayManager.getInstance().setVideoSize(displayWidth, displayHeight);
		
		// Touch size is worked out separately from video size. It has its own config keys, only
		// the width-2000 clamp applies, and the sub-customer height is 440 here instead of 450.
		int touchWidth = CarplayConfUtil.getInstance().getIntFromMap("CARPLAY_SCREEN_TOUCH_WIDTH");
		if(touchWidth<=0){
			touchWidth = PhoneUtil.getInstance().getScreenWidth();
		}
		int touchHeight = CarplayConfUtil.getInstance().getIntFromMap("CARPLAY_SCREEN_TOUCH_HEIGHT");
		if(touchHeight<=0){
			touchHeight = PhoneUtil.getInstance().getScreenHeight();
		}
		if("dingwei".equals(SolutionManager.getInstance().getCustomerId())){
			if(touchWidth>=2000){
				touchWidth = 1920;
				touchHeight = 1080;
			}
		}
		PhoneUtil.getInstance().getStatusBarHeight(GlobalTool.getInstance().getContext());
		if(!SpeedPlayManager.getInstance().getSettings().isFullScreenDisplay()){
			touchHeight -= PhoneUtil.getInstance().getStatusBarHeight(GlobalTool.getInstance().getContext());
		}
		
		if(!TextUtils.isEmpty(subCustomer)&&subCustomer.equals("qicheng")){
			touchWidth = 1169;
			touchHeight = 440;
		}
		
		Log.d("init", "SCREEN_WIDTH: "+touchWidth);
		Log.d("init", "SCREEN_HEIGHT: "+touchHeight);
		setValue("SCREEN_WIDTH", touchWidth);
		setValue("SCREEN_HEIGHT", touchHeight);
		// Physical size in millimetres. Config values are used only when both are positive;
		// otherwise one edge takes a default from a system property (87 when unset) and the other
		// edge is scaled by the touch aspect ratio. A non-numeric property makes parseInt throw.
		int mmWidth = CarplayConfUtil.getInstance().getIntFromMap("CARPLAY_SCREEN_MM_WIDTH");
		int mmHeight = CarplayConfUtil.getInstance().getIntFromMap("CARPLAY_SCREEN_MM_HEIGHT");
		int mmDefaultValue = Integer.parseInt(MirrorSystemProperties.getSystemProperty("sys.quatetec.speedplay.mmofset", "87"));
		// Orientation is taken from the raw screen pixels, not from the adjusted touch size.
		if(PhoneUtil.getInstance().getScreenWidth() < PhoneUtil.getInstance().getScreenHeight()){
			/*
			 * 竖屏
			 * */
			Log.d("init", "竖屏");
			if(mmWidth>0&&mmHeight>0) {
				setValue("SCREEN_WIDTH_MM",mmWidth);
				setValue("SCREEN_HEIGHT_MM",mmHeight);
				Log.d("init", "SCREEN_WIDTH_MM: "+mmWidth);
				Log.d("init", "SCREEN_HEIGHT_MM: "+mmHeight);
			}else{
				// The default becomes the width and the height is scaled with integer division.
				// For a 720x1280 touch area: 1280*87/720 = 154 mm.
				int height = touchHeight*mmDefaultValue/touchWidth;
				setValue("SCREEN_WIDTH_MM", mmDefaultValue);
				setValue("SCREEN_HEIGHT_MM",height);
				Log.d("init", "SCREEN_WIDTH_MM: "+mmDefaultValue);
				Log.d("init", "SCREEN_HEIGHT_MM: "+height);
			}
		}else{
			/*
			 * 横屏
			 * */
			int mmWidthValue = mmDefaultValue;
			if (touchHeight < 400) {
				mmWidthValue = 101;
			}

			Log.d("init", "横屏");
			if(mmWidth>0&&mmHeight>0) {
				setValue("SCREEN_WIDTH_MM",mmWidth);
				setValue("SCREEN_HEIGHT_MM",mmHeight);
				Log.d("init", "SCREEN_WIDTH_MM: "+mmWidth);
				Log.d("init", "SCREEN_HEIGHT_MM: "+mmHeight);
			}else{
				// For example, a 1024x600 touch area gives 1024*87/600 = 148 by 87 mm, and
				// 1280x380 gives 1280*87/380 = 293 by 101 mm.
				int width = touchWidth*mmDefaultValue/touchHeight;
				setValue("SCREEN_WIDTH_MM", width);
				setValue("SCREEN_HEIGHT_MM", mmWidthValue);
				Log.d("init", "SCREEN_WIDTH_MM: "+width);
				Log.d("init", "SCREEN_HEIGHT_MM: "+mmWidthValue);
			}
		}
		
		// Frame rate comes from a system property (30 when unset) and must parse as an integer.
		// The IAP path goes through the String setValue, so a null path from config is simply not
		// sent.
		int fps = Integer.parseInt(MirrorSystemProperties.getSystemProperty("sys.quatetec.speedplay.fps", "30"));
		setValue("FPS", fps);
		setValue("IAP_PATH", CarplayConfUtil.getInstance().getStringFromMap("CARPLAY_IAP_PATH"));
		CarplayManager.getInstance().getCarplayRequester().init();
	}

	/**
	 * Removes only queued message 0 delayed starts. Tasks already posted to the queue are left in
	 * place.
	 */
	private void cancelStartLinkCarplayTask() {
		mInstallHandler.removeMessages(0);
	}
	
	/**
	 * On first boot, or when the phone mode is wireless, any pending message 0 is replaced by one
	 * due in 1500 ms, so bursts of calls give a single start. Otherwise the link starts at once,
	 * unless a delayed start is still pending; that pending one will do the work instead.
	 */
	public synchronized void startLinkCarplay() {
		MsgHandlerCenter.dispatchMessage(1001);
		Log.d("wifi","startLinkCarplay,first: "+SpeedPlayManager.getInstance().isFirstTimeBoot());
		String phoneMode = SpeedPlayManager.getInstance().getPhoneMode();
		boolean isNormalReconnect = "carplay_wireless".equals(phoneMode);
		if (SpeedPlayManager.getInstance().isFirstTimeBoot() || isNormalReconnect) {
			// Cleared before scheduling, so only the first call after boot takes the delayed path
			// for that reason.
			SpeedPlayManager.getInstance().setFirstTimeBoot(false);
			Log.d("wifi","startLinkCarplay,delay 1500ms ");
			mInstallHandler.removeMessages(0);
			Message message = mInstallHandler.obtainMessage(0);
			message.obj = phoneMode;
			mInstallHandler.sendMessageDelayed(message, 1500);
		} else {
			boolean pending = !mInstallHandler.hasMessages(0);
			Log.d("wifi","pending: "+pending);
			if(!mInstallHandler.hasMessages(0)){
				startLinkCarplayReally();
			}
		}
	}

	/**
	 * Bypasses both the 1500 ms delay and the pending-message check.
	 */
	public synchronized void startLinkCarplayDirectly() {
		MsgHandlerCenter.dispatchMessage(1001);
		startLinkCarplayReally();
	}

	/**
	 * Each entry point dispatches 1001 again here before queueing the real work. The phone mode is
	 * read inside the task, so it is the mode current when the task runs. A mode that is neither
	 * wireless nor wired starts nothing.
	 */
	public synchronized void startLinkCarplayReally() {
		MsgHandlerCenter.dispatchMessage(1001);
		mInstallHandler.post(new Runnable() {

			@Override
			public void run() {
				// Sent again on every start, not only during requestCarplayInit.
				setValue("OEM_ICON_PATH", CarplayManager.getInstance().getIconPath());
				String phoneMode = SpeedPlayManager.getInstance().getPhoneMode();
				if ("carplay_wireless".equals(phoneMode)) {
					// The peer Bluetooth address is passed to the requester only when
					// BTProxyManager has one.
					byte[] btAddr = BTProxyManager.getInstance().getBtMacAddress();
					if (btAddr != null) {
						Log.d("wifi","开始无线carplay连接，蓝牙MAC: "+ByteTool.ByteToString(btAddr));
						CarplayManager.getInstance().getCarplayRequester().setBtAddr(btAddr);
					}
					byte[] localBtMac = BTProxyManager.getInstance().getLocalBtMac();
					if(localBtMac != null){
						byte[] fakeLocalBtMac = new byte[localBtMac.length];
						System.arraycopy(localBtMac,0,fakeLocalBtMac,0,fakeLocalBtMac.length);
						fakeLocalBtMac[0] = 0;
						fakeLocalBtMac[1] = 2;
						/*real mac*/
						setValue("BTMAC", ByteTool.ByteToBTMacString(localBtMac));
						Log.d("wifi","BTMAC: "+ByteTool.ByteToBTMacString(localBtMac));
					}
					String fakeLocalBtMac = BTProxyManager.getInstance().getFakeLocalBtMac();
					if(!TextUtils.isEmpty(fakeLocalBtMac)){
						byte[] fakeLocalBtMacBytes = ByteTool.hexString2ByteArray(fakeLocalBtMac);
						Log.d("wifi","fakeLocalBtMac: "+ByteTool.ByteToString(fakeLocalBtMacBytes));
						setValue("DEVID", ByteTool.ByteToBTMacString(fakeLocalBtMacBytes));
						Log.d("wifi","DEVID: "+(ByteTool.ByteToBTMacString(fakeLocalBtMacBytes)));
					}

					// Hotspot keys are sent only when the hotspot is on and its configuration is
					// non-null. Otherwise the wireless start goes ahead without any WIFI_ keys.
					boolean isWifiApEnabled = MirrorWifiManager.getInstance().isWifiApEnabled();
					Log.d("wifi","startLinkCarplayReally isWifiApEnabled="+isWifiApEnabled);
					boolean isWifiApConfigChange = false;
					if(isWifiApEnabled){
						WifiConfiguration wifiApConfiguration = MirrorWifiManager.getInstance().getWifiApConfiguration();
						if(wifiApConfiguration != null) {

							setValue("WIFI_SSID", wifiApConfiguration.SSID);
							// An empty pre-shared key ends the whole task here after notifying
							// CarplayManager. NEED_AUTH, LINK_TYPE, the connect state and start
							// are all skipped.
							if(TextUtils.isEmpty(wifiApConfiguration.preSharedKey)){
								Log.d("wifi","wifi ap password=null!!!!!!!!!!");
								CarplayManager.getInstance().notifyNoPasswordConnectFailed();
								return;
							}
							setValue("WIFI_PASSWD", wifiApConfiguration.preSharedKey);

							// The stored SSID and password are compared with the live ones. A
							// difference counts as a change only when both stored values were
							// non-empty; the first time they are just recorded, and no
							// re-authentication is forced.
							Settings settings = SpeedPlayManager.getInstance().getSettings();
							String apssid = settings.getWifiApSsid();
							String appassword  = settings.getWifiApPassword();
							if(!TextUtils.isEmpty(appassword)&&!TextUtils.isEmpty(apssid)) {
								if(!apssid.equals(wifiApConfiguration.SSID) || !appassword.equals(wifiApConfiguration.preSharedKey)){
									isWifiApConfigChange = true;
									settings.getEditor().putString("###apssid###",wifiApConfiguration.SSID)
											.putString("###appassword###",wifiApConfiguration.preSharedKey).commit();
								}
							}else{
								isWifiApConfigChange = false;
								settings.getEditor().putString("###apssid###",wifiApConfiguration.SSID)
										.putString("###appassword###",wifiApConfiguration.preSharedKey).commit();
							}


							// checkApChannel resets and then sets
							// mNativeChangeChannelWifiApConfigPath, so the interface read below
							// has to come after it to use the path that just matched.
							int ap = MirrorWifiManager.getInstance().getWifiApChannel();
							ap = checkApChannel(ap);
							Log.d("wifi","final api="+ap+"  countryCode="+MirrorSystemProperties.getSystemProperty("persist.quatetec.country.code", ""));
							setValue("WIFI_CHANNEL", ap);
							int interfaceRet = getInstance().read_wifi_ap_interface(CarplayCmdSender.mNativeChangeChannelWifiApConfigPath);
							Log.d("wifi","android wifi ap interfaceRet="+interfaceRet);
							// The interface name is sent only when the native read returns a
							// positive value and persist.wifi.ap.interface is non-empty.
							if(interfaceRet > 0){
								String interfaceName = MirrorSystemProperties.getSystemProperty("persist.wifi.ap.interface","");
								Log.d("wifi","android wifi ap interface="+interfaceName);
								if(!TextUtils.isEmpty(interfaceName)){
									setValue("WIFI_INTERFACE", interfaceName);
								}
							}

						}
					}

					// NEED_AUTH precedence: one customer id always gets 1. Otherwise a pending
					// station-to-AP switch gets 1, and that flag is cleared so it counts once.
					// Then a changed hotspot configuration gets 1. Otherwise BTProxyManager's
					// stored value is used.
					String customerId = SolutionManager.getInstance().getCustomerId();
					if("zhonghong".equals(customerId)){
						setValue("NEED_AUTH", 1);
					}else {
						if(CarplayManager.getInstance().isStation2Ap()){
							CarplayManager.getInstance().setStation2Ap(false);
							Log.d("wifi","isStation2Ap NEED_AUTH: "+(1));
							setValue("NEED_AUTH", 1);
						} else if(isWifiApConfigChange){
							/*ap配置发生改变,需要重新认证*/
							Log.d("wifi","is wifiApConfigChange NEED_AUTH: "+(1));
							setValue("NEED_AUTH", 1);
						}else {
							Log.d("wifi","NEED_AUTH: "+(BTProxyManager.getInstance().getBt_iap()));
							setValue("NEED_AUTH", BTProxyManager.getInstance().getBt_iap());
						}
					}

					// The connect state is set to 1001 before start, which uses the wireless link
					// type and initial mode 0.
					setValue("LINK_TYPE", CarplayConstants.CarplayLinkType.CARPLAY_WL.getType());
					SpeedPlayManager.getInstance().setConnectState(1001);
					Log.d("wifi","开始无线carplay连接");
					CarplayManager.getInstance().getCarplayRequester().start(CarplayLinkType.CARPLAY_WL.getType(), CarplayInitialMode.InitialMode0.getMode());
				} else if ("carplay_wired".equals(phoneMode)) {
					SpeedPlayManager.getInstance().setConnectState(1001);
					String deviceType = PlatformName.getPlatformName();
					if("hengchangtong".equals(SolutionManager.getInstance().getCustomerId())){
						setValue("SESSION_TIMEOUT", 10);
						Log.d("wifi","session timeout: "+10);
					}else if(("nwd".equals(SolutionManager.getInstance().getCustomerId())||"lianju".equals(SolutionManager.getInstance().getCustomerId()))
							&&deviceType.contains("sp9863a")){
						setValue("SESSION_TIMEOUT", 5);
						Log.d("wifi","session timeout: "+5);
					}else{
						setValue("SESSION_TIMEOUT", 10);
						Log.d("wifi","session timeout: "+10);
					}
					byte[] localBtMac = BTProxyManager.getInstance().getLocalBtMac();
					if(localBtMac != null){
						byte[] fakeLocalBtMac = new byte[localBtMac.length];
						System.arraycopy(localBtMac,0,fakeLocalBtMac,0,fakeLocalBtMac.length);
						fakeLocalBtMac[0] = 0;
						fakeLocalBtMac[1] = 2;
					/*real mac*/
						setValue("BTMAC", ByteTool.ByteToBTMacString(localBtMac));
						Log.d("wifi","BTMAC: "+ByteTool.ByteToBTMacString(localBtMac));
					}
					String fakeLocalBtMac = BTProxyManager.getInstance().getFakeLocalBtMac();
					if(!TextUtils.isEmpty(fakeLocalBtMac)){
						byte[] fakeLocalBtMacBytes = ByteTool.hexString2ByteArray(fakeLocalBtMac);
						Log.d("wifi","fakeLocalBtMac: "+ByteTool.ByteToString(fakeLocalBtMacBytes));
						setValue("DEVID", ByteTool.ByteToBTMacString(fakeLocalBtMacBytes));
						Log.d("wifi","DEVID: "+(ByteTool.ByteToBTMacString(fakeLocalBtMacBytes)));
					}

					setValue("LINK_TYPE", CarplayConstants.CarplayLinkType.CARPLAY.getType());
					Log.d("wifi","开始USB有线carplay连接");
					// For this customer id the worker thread sleeps 1.5 s before start. Every
					// other queued task waits that long too.
					if(SolutionManager.getInstance().getCustomerId().equals("sinuowei_rk")) {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						CarplayManager.getInstance().getCarplayRequester().start(CarplayLinkType.CARPLAY.getType(), CarplayInitialMode.InitialMode1.getMode());
					}else{
						CarplayManager.getInstance().getCarplayRequester().start(CarplayLinkType.CARPLAY.getType(), CarplayInitialMode.InitialMode1.getMode());
					}
				}
			}
		});
	}

	/**
	 * Scans the candidate hostapd files in array order. The first one whose native read returns a
	 * channel above 0 is remembered, and a non-empty persist.wifi.apchannel then replaces the
	 * passed-in channel. The remembered path is reset first, so it stays empty when no file
	 * matches.
	 */
	public static int checkApChannel(int ap) {
		Log.d("wifi","android api: "+ap);
		String apPath = "";
		mNativeChangeChannelWifiApConfigPath = "";
		for(int i=0;i<mWifiApConfigPaths.length;i++){
			apPath = mWifiApConfigPaths[i];
			Log.d("wifi","android check apPath: "+apPath);
			int channel = getInstance().read_wifi_ap_channel(apPath);
			if(channel > 0){
				mNativeChangeChannelWifiApConfigPath = apPath;
				String channelStr = MirrorSystemProperties.getSystemProperty("persist.wifi.apchannel","");
				if(!TextUtils.isEmpty(channelStr)){
					ap = Integer.parseInt(channelStr);
					Log.d("wifi","common api: "+ap);
				}
				break;
			}
		}
		Log.d("wifi","android finally apPath:"+apPath);
		boolean is5G = false;

		// A channel of 0 means none is set. Band 0 picks channel 1, band 1 or -1 picks channel 36
		// and marks 5G, and any other band leaves 0. A non-zero channel only decides the 5G flag.
		// For example, channel 0 with band -1 returns 36 and publishes aptype "0".
		int apBand = MirrorWifiManager.getInstance().getWifiApConfiguration().apBand;
		Log.d("wifi","getWifiApConfiguration apBand: "+apBand+"  apChannel="+ap+"  platform="+PlatformName.getPlatformName());
		if(ap == 0){
			if(apBand == 0){
				ap = 1;
			}else if(apBand == 1||apBand==-1){
				ap = 36;
				is5G = true;
			}
		}else {
			if(apBand == 1||apBand==-1){
				is5G = true;
			}
		}

		Log.d("wifi","checkApChannel is5G="+is5G);
		// The aptype property is "0" for 5G and "1" otherwise. Readers of
		// sys.quatetec.speedplay.aptype depend on this mapping. The chosen channel is also published
		// as sys.quatetec.speedplay.apchannel.
		if(is5G){
			MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.aptype", "0");
		}else{
			MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.aptype", "1");
		}
		// Published on every call, including when the result stays 0.
		MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.apchannel", ""+ap);
		return ap;
	}

	/**
	 * Sends only the RIGHTHAND_DRIVER key; no init or start follows from here.
	 */
	public void setDriverPosition(DriverPosition position) {
		setValue("RIGHTHAND_DRIVER", position.getMode());
	}

	/**
	 * Forwarded directly on the caller's thread.
	 */
	public void setNightMode(boolean night) {
		CarplayManager.getInstance().getCarplayRequester().setNightMode(night);
	}

	public void setCarplayHomeCarLabel(String language) {
		Log.d("wifi","label language: "+ language);
		CarplayManager.getInstance().getIconLabel();
		if (mLanguageMap.containsKey(language)) {
			String label = mLanguageMap.get(language);
		}
	}

	/**
	 * Returns 0 when there is no requester, so a 0 result cannot tell "no requester" apart from a
	 * real 0.
	 */
	public int getMfiUuid() {
		if (CarplayManager.getInstance().getCarplayRequester() != null) {
			return CarplayManager.getInstance().getCarplayRequester().getMfiUuid();
		}
		return 0;
	}

	public int checkSdCarplay() {
		if (CarplayManager.getInstance().getCarplayRequester() != null) {
			return CarplayManager.getInstance().getCarplayRequester().checkSdCarplay();
		}
		return 0;
	}

	/**
	 * Press, then release 20 ms later, both on the worker thread. The sleep holds up queued tasks
	 * for that time. The connection is checked when the task runs, and the method returns true
	 * whether or not anything is sent.
	 */
	public boolean onEnterPressed() {
		mInstallHandler.post(new Runnable() {

			@Override
			public void run() {
				if (CarplayManager.getInstance().isCarplayConnected()) {
					// Key positions used by this class: byte one is enter, byte two home, byte
					// three back, and the last byte is the rotation step.
					CarplayManager.getInstance().getCarplayRequester().sendKnobUpdate((byte) 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
					try {
						Thread.sleep(20);
					} catch (Exception e) {}
					CarplayManager.getInstance().getCarplayRequester().sendKnobUpdate((byte) 0, (byte) 0, (byte) 0, 0, 0, (byte) 0);
				}
			}
		});
		return true;
	}

	/**
	 * Sent at once on the caller's thread as one -1 rotation step, with no connection check and no
	 * release message.
	 */
	public void onKnobLeft() {
		CarplayManager.getInstance().getCarplayRequester().sendKnobUpdate((byte) 0, (byte) 0, (byte) 0, 0, 0, (byte) -1);
	}

	/**
	 * Mirror of onKnobLeft with a +1 rotation step.
	 */
	public void onKnobRight() {
		CarplayManager.getInstance().getCarplayRequester().sendKnobUpdate((byte) 0, (byte) 0, (byte) 0, 0, 0, (byte) 1);
	}

	/**
	 * Same press-and-release pattern as onEnterPressed, using the home position.
	 */
	public boolean onHomePressed() {
		mInstallHandler.post(new Runnable() {

			@Override
			public void run() {
				if (CarplayManager.getInstance().isCarplayConnected()) {
					CarplayManager.getInstance().getCarplayRequester().sendKnobUpdate((byte) 0, (byte) 1, (byte) 0, 0, 0, (byte) 0);
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					CarplayManager.getInstance().getCarplayRequester().sendKnobUpdate((byte) 0, (byte) 0, (byte) 0, 0, 0, (byte) 0);
				}
			}
		});
		return true;
	}

	/**
	 * Same press-and-release pattern, using the back position.
	 */
	public boolean onBackPressed() {
		mInstallHandler.post(new Runnable() {

			@Override
			public void run() {
				if (CarplayManager.getInstance().isCarplayConnected()) {
					CarplayManager.getInstance().getCarplayRequester().sendKnobUpdate((byte) 0, (byte) 0, (byte) 1, 0, 0, (byte) 0);
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					CarplayManager.getInstance().getCarplayRequester().sendKnobUpdate((byte) 0, (byte) 0, (byte) 0, 0, 0, (byte) 0);
				}
			}
		});
		return true;
	}

	/**
	 * One shared instance so that removeCallbacks can find and cancel it. When run, it requests a
	 * key frame from the requester.
	 */
	private Runnable backRunnable = new Runnable() {

		@Override
		public void run() {
			Log.d("window","forceKeyFrame start...");
			CarplayManager.getInstance().getCarplayRequester().forceKeyFrame();
			Log.d("window","forceKeyFrame end...");
		}
	};

	/**
	 * Any earlier pending run is removed first, so only the most recent delay takes effect.
	 */
	public void postEmulatedBackEvent(int delayTime) {
		mInstallHandler.removeCallbacks(backRunnable);
		mInstallHandler.postDelayed(backRunnable, delayTime);
		Log.d("window","postEmulatedBackEvent");
	}

	/**
	 * Removes a pending run only. A run that has already started is not interrupted.
	 */
	public void cancelEmulatedBackEvent() {
		mInstallHandler.removeCallbacks(backRunnable);
		Log.d("window","cancelEmulatedBackEvent");
	}

	/**
	 * Pause: the first group is all not applicable, and the second group asks to Borrow at
	 * user-initiated priority with Siri allowed anytime.
	 */
	public boolean requestCarplayMediaPause() {
		mInstallHandler.post(new Runnable() {

			@Override
			public void run() {
				int transferType1 = CarplayTransferType.CarplayTransferType_NotApplicable.getType();
				int transferPriority1 = CarplayTransferPriority.CarplayTransferPriority_NotApplicable.getPriority();
				int carplaConstraint1 = CarplayConstraint.CarplayConstraint_NotApplicable.getConstraint();
				int siriConstraint1 = CarplayConstraint.CarplayConstraint_NotApplicable.getConstraint();
				int transferType2 = CarplayTransferType.CarplayTransferType_Borrow.getType();
				int transferPriority2 = CarplayTransferPriority.CarplayTransferPriority_UserInitiated.getPriority();
				int carplaConstraint2 = CarplayConstraint.CarplayConstraint_NotApplicable.getConstraint();;
				int siriConstraint2 = CarplayConstraint.CarplayConstraint_Anytime.getConstraint();
				int driverRoleState = CarplayTriState.CarplayTriState_NotApplicable.getState();
				int siriActivityState = CarplaySpeechMode.CarplaySpeechMode_NotApplicable.getMode();
				int detoxifyState = CarplayTriState.CarplayTriState_NotApplicable.getState();
				CarplayManager.getInstance().getCarplayRequester().CarplayChangeModes(
						transferType1, transferPriority1, carplaConstraint1, siriConstraint1,
						transferType2, transferPriority2, carplaConstraint2, siriConstraint2,
						driverRoleState, siriActivityState, detoxifyState);
				Log.d("carplay_music","pause carplay media");
			}
		});
		return true;
	}

	/**
	 * The stop is queued; the Take request itself is built in pause().
	 */
	public boolean requestCarplayMediaStop() {
		mInstallHandler.post(new Runnable() {

			@Override
			public void run() {
				pause();
				Log.d("carplay_music","stop carplay media");
			}
		});
		return true;
	}

	/**
	 * Runs on whichever thread calls it; here it is only reached from the queued task. The second
	 * group asks to Take with user-initiated priority and constraints.
	 */
	private void pause() {
		int transferType1 = CarplayTransferType.CarplayTransferType_NotApplicable.getType();
		int transferPriority1 = CarplayTransferPriority.CarplayTransferPriority_NotApplicable.getPriority();
		int carplaConstraint1 = CarplayConstraint.CarplayConstraint_NotApplicable.getConstraint();
		int siriConstraint1 = CarplayConstraint.CarplayConstraint_NotApplicable.getConstraint();
		int transferType2 = CarplayTransferType.CarplayTransferType_Take.getType();
		int transferPriority2 = CarplayTransferPriority.CarplayTransferPriority_UserInitiated.getPriority();
		int carplaConstraint2 = CarplayConstraint.CarplayConstraint_UserInitiated.getConstraint();
		int siriConstraint2 = CarplayConstraint.CarplayConstraint_UserInitiated.getConstraint();
		int driverRoleState = CarplayTriState.CarplayTriState_NotApplicable.getState();
		int siriActivityState = CarplaySpeechMode.CarplaySpeechMode_NotApplicable.getMode();
		int detoxifyState = CarplayTriState.CarplayTriState_NotApplicable.getState();
		CarplayManager.getInstance().getCarplayRequester().CarplayChangeModes(
				transferType1, transferPriority1, carplaConstraint1, siriConstraint1,
				transferType2, transferPriority2, carplaConstraint2, siriConstraint2,
				driverRoleState, siriActivityState, detoxifyState);
	}

	/**
	 * Play: Unborrow in the second group gives back a borrow made by requestCarplayMediaPause.
	 */
	public boolean requestCarplayMediaPlay() {
		mInstallHandler.post(new Runnable() {

			@Override
			public void run() {
				int transferType1 = CarplayTransferType.CarplayTransferType_NotApplicable.getType();
				int transferPriority1 = CarplayTransferPriority.CarplayTransferPriority_NotApplicable.getPriority();
				int carplaConstraint1 = CarplayConstraint.CarplayConstraint_NotApplicable.getConstraint();
				int siriConstraint1 = CarplayConstraint.CarplayConstraint_NotApplicable.getConstraint();
				int transferType2 = CarplayTransferType.CarplayTransferType_Unborrow.getType();
				int transferPriority2 = CarplayTransferPriority.CarplayTransferPriority_NotApplicable.getPriority();
				int carplaConstraint2 = CarplayConstraint.CarplayConstraint_NotApplicable.getConstraint();
				int siriConstraint2 = CarplayConstraint.CarplayConstraint_NotApplicable.getConstraint();
				int driverRoleState = CarplayTriState.CarplayTriState_NotApplicable.getState();
				int siriActivityState = CarplaySpeechMode.CarplaySpeechMode_NotApplicable.getMode();
				int detoxifyState = CarplayTriState.CarplayTriState_NotApplicable.getState();

				CarplayManager.getInstance().getCarplayRequester().CarplayChangeModes(
						transferType1, transferPriority1, carplaConstraint1, siriConstraint1,
						transferType2, transferPriority2, carplaConstraint2, siriConstraint2,
						driverRoleState, siriActivityState, detoxifyState);
			}
		});
		return true;
	}

	/**
	 * Null or empty input does nothing. Input of 12 or more characters is cut to its first 12, for
	 * example "AABBCCDDEEFF:x" becomes "AABBCCDDEEFF"; shorter input uses the built-in literal.
	 * The value is stored right away, so a later wireless start sends it as DEVID, while the
	 * native write is queued.
	 */
	public void write_local_dev_id_to_hostapd(final String btMacStr) {
		if(!TextUtils.isEmpty(btMacStr)){
			String localBtMac = "010203040506";
			if(btMacStr.length()>=12){
				localBtMac = btMacStr.substring(0,12);
			}
			BTProxyManager.getInstance().setFakeLocalBtMac(localBtMac);
			final String devId = localBtMac;
			mInstallHandler.post(new Runnable() {
				@Override
				public void run() {
					CarplayManager.getInstance().getCarplayRequester().write_local_dev_id_to_hostapd(devId);
				}
			});

		}
	}

	/**
	 * Pass-through with no requester null check, unlike checkSdCarplay.
	 */
	public int checkSdCarplayMonitor() {
		return CarplayManager.getInstance().getCarplayRequester().checkSdCarplayMonitor();
	}

	/**
	 * Hands the buffer and length to the requester on the caller's thread and returns its result
	 * as is.
	 */
	public int readIap2DataProc(byte[] data, int len) {
		return CarplayManager.getInstance().getCarplayRequester().readIap2DataProc(data, len);
	}

	/**
	 * Queued so that the disconnect runs after any start or stop already posted.
	 */
	public void requestNativeDisconnectBlueooth() {
		mInstallHandler.post(new Runnable() {
			@Override
			public void run() {
				CarplayManager.getInstance().getCarplayRequester().requestNativeDisconnectBlueooth();
			}
		});
	}

	/************************WIFI相关*********************************/
	public static String[] mWifiApConfigPaths = new String[]{
			"/data/vendor/wifi/hostapd/hostapd_ap0.conf",
			"/data/misc/wifi/hostapd.conf",
			"/data/vendor/wifi/hostapd/hostapd.conf",
			"/data/vendor/wifi/hostapd/hostapd_wlan1.conf",

			"/data/vendor/wifi/hostapd/hostapd_wlan0.conf",
	};

	/**
	 * Hostapd file chosen by the most recent checkApChannel, or empty when no candidate reported a
	 * channel. The startLinkCarplayReally task passes it to read_wifi_ap_interface.
	 */
	public static String mNativeChangeChannelWifiApConfigPath = "";

	/**
	 * 读取ap频道
	 * */
	public int read_wifi_ap_channel(final String filePath) {
		// checkApChannel treats a result above 0 as "this file holds a channel".
		int channel = CarplayManager.getInstance().getCarplayRequester().read_wifi_ap_channel(filePath);
		return channel;
	}
	/**
	 * 读取ap interface
	 * */
	public int read_wifi_ap_interface(final String filePath) {
		// startLinkCarplayReally reads the interface property only when this returns above 0.
		int interfaceRet = CarplayManager.getInstance().getCarplayRequester().read_wifi_ap_interface(filePath);
		return interfaceRet;
	}
	/**
	 * 读取ap mac
	 * */
	public int read_wifi_ap_mac(final String filePath) {
		int interfaceRet = CarplayManager.getInstance().getCarplayRequester().read_wifi_ap_mac(filePath);
		return interfaceRet;
	}
	/**
	 * 读取ap blockstation
	 * */
	public String read_wifi_ap_block_station(final String filePath) {
		String blockStation = CarplayManager.getInstance().getCarplayRequester().read_wifi_ap_block_station(filePath);
		return blockStation;
	}

	/**
	 * Returns 0 when there is no requester.
	 */
	public int request_sdmdnsd_reboot() {
		if (CarplayManager.getInstance().getCarplayRequester() != null) {
			return CarplayManager.getInstance().getCarplayRequester().request_sdmdnsd_reboot();
		}
		return 0;
	}

	/**
	 * Returns 0 when there is no requester. The path is passed through unchanged.
	 */
	public int chmod777Usb(final String path) {
		if (CarplayManager.getInstance().getCarplayRequester() != null) {
			return CarplayManager.getInstance().getCarplayRequester().chmod777Usb(path);
		}
		return 0;
	}

	/**
	 * Empty keys are ignored. The requester's flag argument is always false for calls from this
	 * class.
	 */
	private void setValue(String key, int value) {
		if (!TextUtils.isEmpty(key))
			CarplayManager.getInstance().getCarplayRequester().setValue(key, value, false);
	}

	private void setValue(String key, String value) {
		// A null value is skipped as well as an empty key, so optional strings such as the icon
		// path or IAP path are simply not sent when missing.
		if (!TextUtils.isEmpty(key) && value != null) {
			CarplayManager.getInstance().getCarplayRequester().setValue(key, value, false);
		}
	}
}
