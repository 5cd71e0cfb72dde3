/*
 * Acts as the process-wide entry point of the mirroring SDK: a lazily created singleton that
 * checks its caller or the app signature, starts the mirroring core, binds to the core service,
 * and then offers settings, activation, QR-code and lifecycle calls that mostly forward to other
 * singletons. Until initializeMirror has run, no service is bound and getContext returns null.
 * Core events reach an inner observer handed to SpeedPlayManager, which passes them on to every
 * registered IMirrorTool; service connect and disconnect events go to the same list. Persistent
 * switches live either in the core Settings preferences or in persist.* system properties, and
 * many forwarded queries turn exceptions into neutral defaults.
 */
package org.cyveria.mirror.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;

import com.cyveria.android.auto.audio.AutoAudioTrackManagerMusic;
import com.cyveria.apple.carplay.audio.AudioTrackManagerMusic;
import com.cyveria.carplayjni.CarplayCmdSender;
import com.cyveria.mirror.fennora.EasyConnectManager;
import com.cyveria.mirror.fennora.SdkProviderAuthManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cyveria.mirror.activation.SpeedPlayActiveManager;
import org.cyveria.mirror.aidl.IMirrorMainAidlInterface;
import org.cyveria.mirror.core.MirrorCoreInitializer;
import org.cyveria.mirror.core.MirrorService;
import org.cyveria.mirror.headunit.ActivityLifeCycleMonitor;
import org.cyveria.mirror.headunit.ICoreMirrorTool;
import org.cyveria.mirror.headunit.MirrorKeyManager;
import org.cyveria.mirror.headunit.PlatformName;
import org.cyveria.mirror.headunit.ProductManager;
import org.cyveria.mirror.headunit.Settings;
import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.qrcode.MirrorQRCodeManager;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.touch.MirrorOnTouchListener;
import org.cyveria.mirror.util.FileUtil;
import org.cyveria.mirror.util.LogUtils;
import org.cyveria.mirror.util.PreferenceUtil;

public class MirrorSDKManager {
	private static final String TAG = "MirrorSDKManager";
	public static final String SETTINGS_KEY_USE_PHONE_MIRROR= "settings_use_phone_mirror";
	public static final String SETTINGS_KEY_AUTO_HIDE_ON_DISCONNECT = "settings_auto_hide_on_disconnect";
	//投屏画质：高清模式
	public static final String SETTINGS_KEY_HIGH_PIXEL = "settings_high_pixel";
	//麦克风音量
	public static final String SETTINGS_KEY_MIC_GAIN="settings_microphone_gain";
	//驾驶位置：左舵：DriverPosition.POSITION_LEFT 右舵：DriverPosition.POSITION_RIGHT 
	public static final String SETTINGS_KEY_DRIVER_POSITION = "settings_driver_position";
	public static final String SETTINGS_KEY_SWITCHER_READ_FROM_OEM = "settings_switcher_read_from_oem";

	/**
	 * Connection states are numbered from 1000, so the 0 that getConnectState and
	 * getFormerConnectState return on failure matches none of them.
	 */
	public static final int CONNECT_STATUS_DISCONNECTED = 1000;
	public static final int CONNECT_STATUS_CONNECTING = 1001;
	public static final int CONNECT_STATUS_CONNECTED = 1002;

	//投屏模式
	public static final String PHONE_MODE_AUTO_WIRED = "auto_wired";
	/**
	 * clearPhoneMode resets the mode to an empty string, and getPhoneMode returns the same on
	 * failure, so neither value matches any of these mode strings.
	 */
	public static final String PHONE_MODE_AUTO_WIRELESS = "auto_wireless";
	public static final String PHONE_MODE_CARPLAY_WIRELESS = "carplay_wireless";
	public static final String PHONE_MODE_CARPLAY_WIRED = "carplay_wired";
	public static final String PHONE_MODE_MIRRORLINK_WIRED = "mirrorlink_wired";
	public static final String PHONE_MODE_MIRRORLINK_WIRELESS = "mirrorlink_wireless";
	public static final String PHONE_MODE_AIRPLAY_WIRELESS = "airplay_wireless";
	
	/**
	 * Created once in the constructor and returned as-is by getCoreSettings, so all callers share
	 * this one instance.
	 */
	private CoreSettings mCoreSettings;
	/**
	 * Stored by initializeMirror and null before that; the signature check and the service bind
	 * both read it.
	 */
	private Context mContext;

	/**
	 * volatile so that the double-checked locking in getInstance hands other threads a fully
	 * constructed manager.
	 */
	private static volatile MirrorSDKManager instance = null;
	private static final Object mLock = new Object();

	/**
	 * Copy-on-write lists let the core's callbacks iterate a snapshot while tools register or
	 * unregister on other threads, with no ConcurrentModificationException; each write copies the
	 * array, which suits rare registration and frequent dispatch.
	 */
	private CopyOnWriteArrayList<MirrorOnTouchListener> mTouchListeners;
	private CopyOnWriteArrayList<IMirrorTool> mMirrorToolList;
	private CopyOnWriteArrayList<IEasyCompatibleTool> mFennoraToolList;


	/**
	 * Lists and settings exist from construction, so tools may be registered before
	 * initializeMirror and then receive the first core events.
	 */
	private MirrorSDKManager() {
		mTouchListeners = new CopyOnWriteArrayList<MirrorOnTouchListener>();
		mMirrorToolList = new CopyOnWriteArrayList<IMirrorTool>();
		mFennoraToolList = new CopyOnWriteArrayList<IEasyCompatibleTool>();
		mCoreSettings = new CoreSettings();
	}

	/**
	 * Receives core events once initializeMirror passes it to SpeedPlayManager.setCoreMirrorTool,
	 * and relays each event unchanged, in registration order, to every IMirrorTool in
	 * mMirrorToolList; with no tools registered, the event is dropped.
	 */
	private final class CoreInternalObserver implements ICoreMirrorTool {
		@Override
		public void onMirrorConnectStatusChange(int connectStatus) {
			// Iteration runs over a snapshot, so a tool removed while this loop is running can
			// still receive the event.
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onMirrorConnectStatusChange(connectStatus);
				}
			}
		}

		@Override
		public void onRequestDisableBluetooth() {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onRequestDisableBluetooth();
				}
			}
		}

		@Override
		public void onCarplayRunningEnvironmentError(int errorCode) {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onCarplayRunningEnvironmentError(errorCode);
				}
			}
		}

		@Override
		public boolean onRequestAudioFocus(int audioChannel, int durationHint, int whichMirror) {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onRequestAudioFocus(audioChannel, durationHint, whichMirror);
				}
			}
			// Listener return values are ignored; the core is told the request succeeded whether
			// or not any tool is registered.
			return true;
		}

		@Override
		public boolean onRequestAbandonAudioFocus(int audioChannel, int durationHint, int whichMirror) {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onRequestAbandonAudioFocus(audioChannel, durationHint, whichMirror);
				}
			}
			// Same as the focus request: always true, whatever the tools do.
			return true;
		}

		@Override
		public void onVoiceRecordStart() {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onVoiceRecordStart();
				}
			}
		}

		@Override
		public void onVoiceRecordStop() {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onVoiceRecordStop();
				}
			}
		}

		@Override
		public void onMusicPlayState(int state) {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onMusicPlayState(state);
				}
			}
		}

		@Override
		public void onAltVoiceState(int state) {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onAltVoiceState(state);
				}
			}
		}
		
		@Override
		public void onIPhonePluginOtgInterface(boolean plugin) {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onIPhonePluginOtgInterface(plugin);
				}
			}
		}
		
		@Override
		public void sd_status_notify(int state) {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.sd_status_notify(state);
				}
			}
		}
		
		@Override
		public void onProductActivatedSuccess() {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onProductActivatedSuccess();
				}
			}				
		}
		
		@Override		
		public void onProductActivatedFailure(int errorCode) {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onProductActivatedFailure(errorCode);
				}
			}			
		}
		
		@Override
		public void onProductUndoActivatedAuth() {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onProductUndoActivatedAuth();
				}
			}			
		}
		
		@Override
		public void onWifiSwitchStateChange(int state) {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onWifiSwitchStateChange(state);
				}
			}				
		}
		
		@Override
		public void onWifiAPSwitchState(int errorCode) {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onWifiAPSwitchState(errorCode);
				}
			}						
		}
		
		@Override
		public void onLinkPhoneInTheCall() {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onLinkPhoneInTheCall();
				}
			}								
		}
		
		@Override
		public void onLinkPhoneHangupTheCall() {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onLinkPhoneHangupTheCall();
				}
			}										
		}
		
		@Override
		public void onCarPlaySiriState(int state, int errorCode) {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onCarPlaySiriState(state, errorCode);
				}
			}														
		}
		
		@Override
		public void onRequestRuntimePermissions(int requestCode, String... permissions) {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onRequestRuntimePermissions(requestCode, permissions);
				}
			}	
		}
		
		@Override
		public void onRequestSettingsWrite() {			
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onRequestSettingsWrite();
				}
			}	
		}
		
		@Override
		public void onReceiveDeviceId(String deviceId) {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onReceiveDeviceId(deviceId);
				}
			}	
		}
		
		@Override
		public void onHalLayerErrorCodeChange() {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onHalLayerErrorCodeChange();
				}
			}				
		}
		
		@Override
		public void onCarPlayPhoneBluetoothName(String name) {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onCarPlayPhoneBluetoothName(name);
				}
			}								
		}
		
		@Override
		public void onRegisterHeadSet() {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onRegisterHeadSet();
				}
			}										
		}
		
		@Override
		public void onUnregisterHeadSet() {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onUnregisterHeadSet();
				}
			}												
		}
		
		@Override
		public void onRequestOemOtgControl(int control) {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onRequestOemOtgControl(control);
				}
			}														
		}
		
		@Override
		public void onRequestPairedBluetooth(byte data[], String browserAddress) {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onRequestPairedBluetooth(data, browserAddress);
				}
			}														
		}
		
		@Override
		public void onCarPlayRingStart() {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onCarPlayRingStart();
				}
			}															
		}
		
		@Override
		public void onCarPlayRingStop() {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onCarPlayRingStop();
				}
			}																
		}
		
		@Override
		public void onNetworkAvailable() {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onNetworkAvailable();
				}
			}																	
		}
		
		@Override
		public void onNetworkUnavailable() {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onNetworkUnavailable();
				}
			}																			
		}
		
		@Override
		public void onBluetoothConnectStatus(int state) {
			if(mMirrorToolList != null && mMirrorToolList.size() > 0) {
				for (IMirrorTool listener : mMirrorToolList) {
					listener.onBluetoothConnectStatus(state);
				}
			}																			
		}
	}

	/**
	 * The unsynchronized first test avoids taking mLock after creation; the second test, inside
	 * the lock, stops two threads that both saw null from creating two managers.
	 */
	public static MirrorSDKManager getInstance() {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new MirrorSDKManager();
				}
			}
		}
		return instance;
	}
	
	public Context getContext(){
		return mContext;
	}

    /**
     * Reads the process's command line from procfs, whose first line holds the process name.
     * Returns null if the file cannot be read, and the reader is closed on every path.
     */
    private String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if(!TextUtils.isEmpty(processName)){
                // trim also strips characters below U+0020, which removes the NUL argument
                // separators that procfs leaves at the ends of the line.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
	
	/**
	 * Checks the caller, then installs the core observer, initializes the core and binds
	 * MirrorService, in that order; the core-related calls below depend on this having run.
	 */
	protected void initializeMirror(Context context) {
		mContext = context;
		// In this mode the process behind the calling pid must be named inside the configured auth
		// package name; outside a binder transaction, Binder.getCallingPid returns this process's
		// own pid. Example: auth name "com.a.host" with caller "com.a.host" passes, while caller
		// "com.b" throws.
		if(MirrorSDKInitializer.getInstance().getMirrorInitParams().isIntegratedByCarbit()){
			String callerPackageName = getProcessName(Binder.getCallingPid());
			String authManagerPackageName = SdkProviderAuthManager.getInstance().getAuthApkPackageName();
			// An empty auth package name fails the check too, so initialization stops before any
			// core work.
			if(TextUtils.isEmpty(authManagerPackageName)){
				throw new IllegalArgumentException("carbit sdk caller is illegal,make sure you have init correctly");
			}
			if(!authManagerPackageName.contains(callerPackageName)){
				throw new IllegalArgumentException("carbit sdk caller is illegal,make sure you have init correctly");
			}
		}else{
			String productId = getCustomerId();
			Log.d(TAG,"initializeMirror solution="+productId);
			// The signature check is skipped for one specific customer id and whenever
			// FileUtil.isSdReverseProduct() holds.
			if(!productId.equals("tianyu") && !FileUtil.isSdReverseProduct()){
				verifySignature();
			}
		}
		// The observer is installed before the core is initialized, so core events from then on
		// reach mMirrorToolList.
		SpeedPlayManager.getInstance().setCoreMirrorTool(new CoreInternalObserver());
		MirrorCoreInitializer.getInstance().initializeMirrorCore(mContext);
		try {
			// The action is the app's package name plus ".MirrorService", e.g.
			// "com.example.car.MirrorService"; setPackage makes the intent explicit, which
			// bindService requires on Android 5.0 and later.
			String action = mContext.getPackageName() + "." + MirrorService.class.getSimpleName();
			LogUtils.jdsLog("Start MirrorSDK MirrorService action : " + action);
			Intent startService = new Intent(action);
			startService.setPackage(mContext.getPackageName());
			// The result arrives asynchronously in mServiceConnection, so MirrorSDKBinder holds no
			// interface yet when this call returns.
			mContext.bindService(startService, mServiceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			// A failed bind is only logged; the method returns normally and tools get no
			// core-connected callback.
			LogUtils.jdsLog("Start MirrorSDK MirrorService Failed : " + e.getMessage());
		}
		
	}

    /**
     * Expected value for verifySignature, compared as text against the concatenated hex strings of
     * the app's signatures.
     */
    private static final String appSignature = "308203733082025ba00302010202044888a2dc300d06092a864886f70d01010b05003069310b300906035504061302383631123010060355040813096775616e67646f6e673111300f060355040713087368656e7a68656e3111300f060355040a1308746578757374656b3110300e060355040b1307636f6d70616e79310e300c060355040313056465736f6e3020170d3230303431333032333532385a180f32313230303332303032333532385a3069310b300906035504061302383631123010060355040813096775616e67646f6e673111300f060355040713087368656e7a68656e3111300f060355040a1308746578757374656b3110300e060355040b1307636f6d70616e79310e300c060355040313056465736f6e30820122300d06092a864886f70d01010105000382010f003082010a02820101008cdb59a98ba6f3c9dd8cc5c93f8684a6233523e9bee65b53b5a0ccd832cf7b16480426d26cf1e8177afaa97ed07113f4d8bee57ed675c30cc9013827803d93dcc5c4f1ea23ba423760c205a9f15652c300b0bfcdd1fdddc5ce9c04fd1cb213d1de69ba032630691890e8d6a62fed71a4125899055c33af283c7b045cc1829aca9b35a263fb0a54bfb3d31b0080e35d9bf24028f00ebf0bc4895af6c52219ca2f9aa2a6ef5e91907bfcdae0981150e2767af190e9a88b648b93add85f32ed113c5cf529764c195eb6e9726601a53359cdb632eddc2d3d7f20ec342380548602e55b00084f7f46235641bad85fb4fef5ff27a6de3f59ca9458903c93d0ad49c5a90203010001a321301f301d0603551d0e0416041467b8a6f06cf358dc4c4dbfd475f77c9514a2e071300d06092a864886f70d01010b050003820101000d7982b1b65940221d588db15c858d36b137479454a9931e7913b75aed76c61770bdbde9bddd31654f8b281c332e25d2056877d0326610cc451462c922f3a5bfeeab7c9ed6c673aa325c032f3f3cf05277428e9d77e542a3217572d3c93f9f02ffa3ce20186ec96427ca00cb3fb84ab473b8717915784905d02d8ec2e39a6979343de1a30d05fc61eba35ca1ea5d124ec57123137150567786f54ed6b874ab6da946f92ab216b92178130414425d7a19e071041bb10e6b8378072fcb701b40b786e514d55958cef2f78b2da6ebc0bc1f0b1dea5658c4331b2515f53ce9db10ec607df0f9771c51ef0d396fdd90163c4d47c815d1c762d2c0d49230105eaffbac";
	/**
	 * Compares the app's own signatures with appSignature and kills this process on a mismatch.
	 * Any exception, such as a failed package lookup, is swallowed and initialization continues.
	 */
	private void verifySignature() {
        try {
            Signature[] signatures = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            StringBuilder builder = new StringBuilder();
            for (Signature signature : signatures) {
                builder.append(signature.toCharsString());
            }
            final String curAppSignature = builder.toString();
            Log.d(TAG,"appSignature: " + curAppSignature);
            // The texts must be equal, so any extra signer, or signers in another order, fails the
            // check.
            if (!appSignature.equals(curAppSignature)) {
                Log.d(TAG,"app signature is illegal,then crash itself ");
                // killProcess ends this process at once; no exception reaches the caller of
                // initializeMirror.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Exception ignored) {
        }
    }

	/**
	 * No null or duplicate check: adding the same listener twice makes it appear twice, and one
	 * unregisterListener call removes only the first occurrence.
	 */
	public void registerListener(MirrorOnTouchListener l) {
		mTouchListeners.add(l);
	}

	public void unregisterListener(MirrorOnTouchListener l) {
		mTouchListeners.remove(l);
	}
	
	/**
	 * Returns the live list, not a copy; changes made through it affect every later iteration over
	 * the listeners.
	 */
	public CopyOnWriteArrayList<MirrorOnTouchListener> getMirrorTouchListeners() {
		return mTouchListeners;
	}
	
	protected CopyOnWriteArrayList<IMirrorTool> getMirrorToolList(){
		return mMirrorToolList;
	}
	
	public CopyOnWriteArrayList<IEasyCompatibleTool> getEasyCompatileToolList(){
		return mFennoraToolList;
	}
	
	/**
	 * Adds a tool at most once: returns true only when tool is non-null and not already present;
	 * null or a duplicate returns false and leaves the list unchanged.
	 */
	public boolean setEasyCompatibleTool(IEasyCompatibleTool tool){
		boolean ret = false;
		if(tool != null && !mFennoraToolList.contains(tool)) {
			ret = mFennoraToolList.add(tool);
		}
		return ret;
	}
	
	/**
	 * Returns true only if the tool was present; removing a null or absent tool returns false.
	 */
	public boolean removeEasyCompatibleTool(IEasyCompatibleTool tool){
		boolean ret = false;
		if(tool != null && mFennoraToolList.contains(tool)) {
			mFennoraToolList.remove(tool);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Same rules as setEasyCompatibleTool, for the list that CoreInternalObserver and
	 * mServiceConnection notify.
	 */
	public boolean setMirrorTool(IMirrorTool tool) {
		boolean ret = false;
		if(tool != null && !mMirrorToolList.contains(tool)) {
			ret = mMirrorToolList.add(tool);
		}
		return ret;
	}
	
	/**
	 * Returns true only if the tool was present beforehand.
	 */
	public boolean removeMirrorTool(IMirrorTool tool){
		boolean ret = false;
		if(tool != null && mMirrorToolList.contains(tool)) {
			mMirrorToolList.remove(tool);
			ret = true;
		}
		return ret;
	}

	/**
	 * Connects the bind started in initializeMirror to MirrorSDKBinder and to the registered
	 * tools.
	 */
	private ServiceConnection mServiceConnection  = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtils.tagLog(TAG, "onServiceDisconnected");
			// The stored interface is cleared before the tools are told, so a tool reacting to
			// onMirrorSDKCoreDisconnected already sees no interface in MirrorSDKBinder.
			MirrorSDKBinder.getInstance().setIMirrorMainAidlInterface(null, false);
			for (IMirrorTool tool : mMirrorToolList) {
				tool.onMirrorSDKCoreDisconnected();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.tagLog(TAG, "onServiceConnected");
			IMirrorMainAidlInterface aidl = IMirrorMainAidlInterface.Stub.asInterface(service);
			// If asInterface yields null, nothing is stored and tools get no connected callback.
			if(aidl != null) {
				MirrorSDKBinder.getInstance().setIMirrorMainAidlInterface(aidl, true);
				for (IMirrorTool tool : mMirrorToolList) {
					tool.onMirrorSDKCoreConnected();
				}
			}
		}
	};

	/**
	 * On any exception this returns an empty string, which matches none of the PHONE_MODE_*
	 * constants.
	 */
	public String getPhoneMode() {
		try {
			return SpeedPlayManager.getInstance().getPhoneMode();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}
	
	public void clearPhoneMode(){
		SpeedPlayManager.getInstance().setPhoneMode("");
	}

	/**
	 * Returns false on exception, so a failing core reads as not mirroring.
	 */
	public boolean isMirroring() {
		try {
			return SpeedPlayManager.getInstance().isMirroring();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public boolean isPhoneLinkMirroring() {
		try {
			return SpeedPlayManager.getInstance().isPhoneLinkMirroring();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Unlike the queries around it, this lets exceptions from the core reach the caller.
	 */
	public boolean isPhoneInCall() {
		return SpeedPlayManager.getInstance().isPhoneInCall();
	}

	/**
	 * 获取是否连接到手机投屏设备
	 */
	public boolean isConnected() {
		try {
			return SpeedPlayManager.getInstance().isConnected();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns 0 on exception, outside the 1000-1002 CONNECT_STATUS range, so callers can tell a
	 * failed query from a real state.
	 */
	public int getConnectState() {
		try {
			return SpeedPlayManager.getInstance().getConnectState();
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}
	
	public int getFormerConnectState(){
		try {
			return SpeedPlayManager.getInstance().getFormerConnectState();
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}		
	}
	

	/**
	 * 设置驾驶位置
	 * 
	 * @param postion
	 */
	public void setDriverPostion(DriverPosition postion) {
		// postion must be non-null because it is dereferenced here; getMode() is 0 for left and 1
		// for right.
		Log.d(TAG, "setDriverPostion postion="+postion.getMode());
		Settings prefs = SpeedPlayManager.getInstance().getSettings();
		// The value is stored only when core settings exist, but the core is updated in every
		// case; commit finishes writing before the core call runs.
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.getEditor();
			editor.putInt("driver_position", postion.getMode());
			editor.commit();
		}
		SpeedPlayManager.getInstance().setDriverPostion(postion.getMode());
	}
	
	public void setMicrophoneGainLevel(int level){
		SpeedPlayManager.getInstance().setMicrophoneGainLevel(level);
	}
	
	public int getMicrophoneGainLevel(){
        // The default gain comes from a system property, falling back to "2" when that is unset,
        // and a value stored under SETTINGS_KEY_MIC_GAIN overrides it. Example: property unset and
        // nothing stored gives 2; a stored 4 gives 4.
        int gainLevelDef = Integer.parseInt(MirrorSystemProperties.getSystemProperty("persist.quatetec.mic.gainlevel.default", "2"));
        Log.d("MicGain", "setDifferenceBetweenOem gainLevelDef=" + gainLevelDef);
		return PreferenceUtil.getInstance().getInt(MirrorSDKManager.SETTINGS_KEY_MIC_GAIN,gainLevelDef);
	}

	/**
	 * 设置白天、夜晚模式
	 * @param nightMode
	 */
	public void setNightMode(boolean nightMode){
		Log.d(TAG, "setNightMode: " + nightMode);
		SpeedPlayManager.getInstance().setNightMode(nightMode);
	}

    /**
     * Writes the preference and mirrors it into persist.sys.use.phone.mirror as "1" or "0";
     * without core settings, neither is written and the call does nothing.
     */
    public void setUsePhoneMirror(boolean value) {
        Settings prefs = SpeedPlayManager.getInstance().getSettings();
        if(prefs != null) {
            SharedPreferences.Editor editor= prefs.getEditor();
            editor.putBoolean("use_phone_mirror", value);
            editor.commit();
            MirrorSystemProperties.setSystemProperty("persist.sys.use.phone.mirror", value?"1":"0");
        }
    }
    
    /**
     * Ignored while core settings are unavailable.
     */
    public void setAutoHideOnDisconnected(boolean value) {
    	Settings prefs = SpeedPlayManager.getInstance().getSettings();
        if(prefs != null) {
            SharedPreferences.Editor editor= prefs.getEditor();
            editor.putBoolean("auto_hide_on_disconnect", value);
            editor.commit();
        }
    }
    
    /**
     * Ignored while core settings are unavailable.
     */
    public void setHighDefinition(boolean isHigh){
		Settings settings = SpeedPlayManager.getInstance().getSettings();
		if(settings != null) {
			SharedPreferences.Editor editor= settings.getEditor();
			editor.putBoolean("high_definition", isHigh);
			editor.commit();
		}
	}
	
	/**
	 * Off unless the property is exactly "1"; an unset property reads as "0".
	 */
	public boolean isShowQRCode(){
		return MirrorSystemProperties.getSystemProperty("persist.quatetec.speedplay.show.qrcode", "0").equals("1");
	}
	
	/**
	 * After this call the property is "1" or "0", so isWiredAutoConnectAlreadySet returns true.
	 */
	public void setWiredAutoConnect(boolean isAuto){
		MirrorSystemProperties.setSystemProperty("persist.sys.wired.auto.connect", isAuto?"1":"0");
	}
	
	/**
	 * An unset property counts as on, because the default "1" makes it read true.
	 */
	public boolean isWiredAutoConnect(){
		return MirrorSystemProperties.getSystemProperty("persist.sys.wired.auto.connect", "1").equals("1");
	}
	
	/**
	 * The sentinel default "-1" tells an unset property apart from an explicit choice. Example:
	 * unset gives isWiredAutoConnect true and this false; after setWiredAutoConnect(false) the
	 * property is "0", giving false and true.
	 */
	public boolean isWiredAutoConnectAlreadySet(){
		return !MirrorSystemProperties.getSystemProperty("persist.sys.wired.auto.connect", "-1").equals("-1");
	}
	
	/**
	 * Same three-state scheme as the wired property, on persist.sys.wireless.auto.connect.
	 */
	public boolean isWirelessAutoConnect(){
		return MirrorSystemProperties.getSystemProperty("persist.sys.wireless.auto.connect", "1").equals("1");
	}
	
	public void setWirelessAutoConnect(boolean isAuto){
		MirrorSystemProperties.setSystemProperty("persist.sys.wireless.auto.connect", isAuto?"1":"0");
	}
	
	/**
	 * Sentinel check as in isWiredAutoConnectAlreadySet.
	 */
	public boolean isWirelessAutoConnectAlreadySet(){
		return !MirrorSystemProperties.getSystemProperty("persist.sys.wireless.auto.connect", "-1").equals("-1");
	}
	
	public boolean isMpuCarBacking(){
		return SpeedPlayManager.getInstance().isMpuCarBacking();
	}
	
	public void setMpuCarBacking(boolean isBacking){
		SpeedPlayManager.getInstance().setMpuCarBacking(isBacking);
	}
	
	public void onUIExited(){
		CarplayCmdSender.getInstance().onUIExited();
	}
	
	public int getErrorCode(){
		return SpeedPlayManager.getInstance().getErrorCode();
	}
	
	public boolean isProductActivated(){
		return SpeedPlayManager.getInstance().isProductActivated();
	}
	
	public boolean isSdCarplayRunning(){
		return SpeedPlayManager.getInstance().isSdCarplayRunning();
	}
	
	public boolean isSolutionActionEnter(){
		return SpeedPlayManager.getInstance().isSolutionActionEnter();
	}
	
	public void setSolutionActionEnter(boolean result){
		SpeedPlayManager.getInstance().setSolutionActionEnter(result);
	}
	
	/**
	 * null or empty paths are dropped without reaching the core.
	 */
	public void setCarLogo(String path){
		if(!TextUtils.isEmpty(path)){
			SpeedPlayManager.getInstance().setCarLogo(path);
		}
	}
	
	public String getCarLogoPersistPath(){
		return MirrorCoreInitializer.getInstance().LOCAL_ICON_PATH;
	}

	/**
	 * Returns the literal "none" when the product is not activated, without asking the core for a
	 * code.
	 */
	public String getProductActivatedCode(){
		if(SpeedPlayManager.getInstance().isProductActivated()){
			return SpeedPlayManager.getInstance().getProductActivatedCode();
		}else{
			return "none";
		}		
	}

	/**
	 * Returns false while the compatible mode reported by EasyConnectManager is on, whatever the
	 * product code.
	 */
	public boolean isProductTypeSupport(String productCode){
		if(EasyConnectManager.getInstance().isUseCarbitCompatible()){
			return false;
		}
		return SpeedPlayManager.getInstance().isProductTypeSupport(productCode);
	}
	
	/**
	 * Returns an empty string when not activated, unlike getProductActivatedCode, which returns
	 * "none".
	 */
	public String getProductActivatedCombo(){
		if(SpeedPlayManager.getInstance().isProductActivated()){
			return SpeedPlayManager.getInstance().getProductActivatedCombo();
		}else{
			return "";
		}		
	}
    
    /**
     * A null or empty code returns at once and the listener is never called, so a caller waiting
     * on it gets no result.
     */
    public void requestActivateProduct(String code, ActivateResultListener l){
    	if(TextUtils.isEmpty(code)){
    		return;
    	}
        SpeedPlayActiveManager.getInstance().requestActivateProductByCode(code, l);
    }

	/**
	 * 激活证书服务请求接口
	 * @param code
	 * @param l
	 */
	public void requestActivateProductByCertificate(String code, ActivateResultListener l){
		// Same empty-code rule: the listener is never invoked.
		if(TextUtils.isEmpty(code)){
			return;
		}
		SpeedPlayActiveManager.getInstance().requestActivateProductByCertificate(code, l);
	}
    
    public void requestUndoActivation(String code, UndoActivationResultListener l){
    	// Same empty-code rule: the listener is never invoked.
    	if(TextUtils.isEmpty(code)){
    		return;
    	}
        SpeedPlayActiveManager.getInstance().requestUndoActivation(code, l);
    }
    
    public void requestDisplayQRCodeByProduct(String productCode, QRCodeResultListener l){
    	// Same empty-code rule: the listener is never invoked.
    	if(TextUtils.isEmpty(productCode)){
    		return;
    	}
        SpeedPlayActiveManager.getInstance().requestDisplayActivateQRCode(productCode, l);	
    }

    /**
     * There is no argument to check, so the request is always passed on.
     */
    public void requestCheckDeviceActivatedState(ActivateResultListener l){
    	SpeedPlayActiveManager.getInstance().requestCheckDeviceActivatedState(l);
    }
	
	public void requestCheckFennoraActivatedState(ActivateResultListener l){
		SpeedPlayActiveManager.getInstance().requestCheckDeviceActivatedStateForCarbitServer(l);
	}
    
    public String getVendorName(){
    	return SpeedPlayActiveManager.getInstance().getVendorName();
    }
    
    public String getVendorName(String productCode){
    	return SpeedPlayActiveManager.getInstance().getVendorName(productCode);
    }
    
    public String getProductName(String productCode){
    	return SpeedPlayActiveManager.getInstance().getProductName(productCode);
    }
    
    public String getCustomerId(){
    	return SolutionManager.getInstance().getCustomerId();
    }
    
	 public String getPlatformId(){
		 return PlatformName.getPlatformName();
	 }

    public String getMfiUuid(){
    	return SpeedPlayManager.getInstance().getMfiUuid();
    }
    
    public boolean onBackPressed(){
    	return SpeedPlayManager.getInstance().onBackPressed();
    }
    
    public boolean isForegroundBeforePhone(){
    	return SpeedPlayManager.getInstance().isForegroundBeforePhone();
    }
    
    /**
     * null events are dropped before reaching MirrorKeyManager.
     */
    public void notifyKeyEventChange(KeyEvent event){
    	if(event == null){
    		return;
    	}
    	MirrorKeyManager.getInstance().notifyKeyEventChange(event);
    }
    
	public boolean isWiredCarplayActivated(){
		return ProductManager.getInstance().isWiredCarplayActivated();
	}
	
	public boolean isWirelessCarplayActivated(){
		return ProductManager.getInstance().isWirelessCarplayActivated();
	}

	public boolean isWiredAutoActivated(){
		return ProductManager.getInstance().isWiredAutoActivated();
	}

	public boolean isWirelessAutoActivated(){
		return ProductManager.getInstance().isWirelessAutoActivated();
	}

	public void setRequestSilient(boolean isSilient){
		SpeedPlayManager.getInstance().setRequestSilient(isSilient);
	}
	
	public boolean isForeground(){
		return SpeedPlayManager.getInstance().isForeground();
	}
	
	public boolean isOemHideCarLogoOption(){
		return SpeedPlayManager.getInstance().isOemHideCarLogoOption();
	}

	public boolean isFennoraApkActivated(){
		return EasyConnectManager.getInstance().isEasyApkActivated();
	}

	public void sendKeyEventRequest(int keyEvent){
		MirrorKeyManager.getInstance().sendKeyEventRequest(keyEvent);
	}
    
    /**
     * Driver side with its numeric mode, which setDriverPostion stores in preferences and passes
     * to the core.
     */
    public static enum DriverPosition
	{
		POSITION_LEFT(0), POSITION_RIGHT(1);
		private int mode;

		private DriverPosition(int mode)
		{
			setMode(mode);
		}

		/**
		 * A public setter on an enum constant: a change here alters the mode that every user of
		 * that constant sees, including the value setDriverPostion stores.
		 */
		public void setMode(int mode)
		{
			this.mode = mode;
		}

		public int getMode()
		{
			return mode;
		}
	}
    
    /**
     * Unlike the surface callbacks below, this lets exceptions reach the caller.
     */
    public void setSurfaceView(SurfaceView sv){
    	SpeedPlayManager.getInstance().setSurfaceView(sv);
    }
    
    /**
     * These surface and lifecycle forwarders catch every exception and only print it, so a failing
     * core never throws into the host's callbacks.
     */
    public void surfaceCreated(SurfaceView sv){
    	try {
    		SpeedPlayManager.getInstance().surfaceCreated(sv);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void surfaceChanged(SurfaceView sv, int format, int width, int height){
    	try {
    		SpeedPlayManager.getInstance().surfaceChanged(sv, format, width, height);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void surfaceDestroyed(SurfaceView sv) {
    	try {
    		SpeedPlayManager.getInstance().surfaceDestroyed(sv);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
    public void onCreate(){
    	try {
    		SpeedPlayManager.getInstance().onCreate();
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void onResume(){
    	try {
    		SpeedPlayManager.getInstance().onResume();
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void onPause(){
    	try {
    		SpeedPlayManager.getInstance().onPause();
    	} catch (Exception e) {
			e.printStackTrace();
		}    	
    }
    
    public void onStop(){
    	try {
    		SpeedPlayManager.getInstance().onStop();
    	} catch (Exception e) {
			e.printStackTrace();
		}    	
    }
    
    public void onDestroy(){
    	try {
    		SpeedPlayManager.getInstance().onDestroy();
    	} catch (Exception e) {
			e.printStackTrace();
		}    	
    }
    
    public void onWindowFocusChanged(boolean hasFocus){
    	try {
    		SpeedPlayManager.getInstance().onWindowFocusChanged(hasFocus);
    	} catch (Exception e) {
			e.printStackTrace();
		}    	
    }
    
    /**
     * The same instance for the whole life of the singleton.
     */
    public CoreSettings getCoreSettings(){
    	return mCoreSettings;
    }
    
    public void gotoBackgroundAndStop(){
    	 SpeedPlayManager.getInstance().gotoBackgroundAndStop();
    }
    public void gotoForeground(){
   	 SpeedPlayManager.getInstance().gotoForeground();
   }

	public Map<String,Integer> getProductMaps(){
		return SpeedPlayActiveManager.getInstance().getProductMaps();
	}
	
	public Bitmap createQRCodeBitmap(String result){
		return MirrorQRCodeManager.getInstance().createQRCodeBitmap(result);
	}
	
	public Bitmap createQRCodeBitmap(){
		return MirrorQRCodeManager.getInstance().createQRCodeBitmap();
	}
	
	public boolean isUseCarbitCompatible(){
		return EasyConnectManager.getInstance().isUseCarbitCompatible();
	}
	
	public boolean isUseEasyServiceJar(){
		return EasyConnectManager.getInstance().isUseEasyServiceJar();
	}

	public String getProtocolActionPrefixName(){
		return SpeedPlayManager.getInstance().getProtocolActionPrefixName();
	}
	
	/**
	 * Builds a new monitor on each call; this manager keeps no reference to it.
	 */
	public ActivityLifeCycleMonitor buildActivityLifeCycleMonitor(){
		return new ActivityLifeCycleMonitor();
	}
	
	public boolean isUseMutexFennoRa(){
		return EasyConnectManager.getInstance().isUseMutexFennoRa();
	}
	
	/**
	 * True if either of the two music audio-track managers holds audio focus; the second is
	 * queried only when the first returns false.
	 */
	public boolean isHasMusicAudioFocus(){
		return AudioTrackManagerMusic.getInstance().isHasAudioFocus() || AutoAudioTrackManagerMusic.getInstance().isHasAudioFocus();
	}
}
