/*
 * Coordinates a head unit's phone projection sessions across the carplay, auto, airplay,
 * mirrorlink and carlife phone modes. It tracks the current phone mode, the connect state (1000,
 * 1001 or 1002), whether the UI is in the foreground and whether the surface is ready. A
 * ProjectionRenderer is built only once a projection start message, the foreground and a ready
 * surface all line up; until then pendingProjection stays set. Protocol managers and the message
 * center feed events in through observers and MsgMainActivityHandler, which pass them on to the
 * registered ICoreMirrorTool list, while a connect Timer and a work-thread Handler bound
 * connection attempts and wireless retries. It also verifies an RSA-signed activation license
 * against the device's MFI uuid and, from USB and Bluetooth state, picks which session to start
 * automatically.
 */
package org.cyveria.mirror.headunit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.google.gson.Gson;
import com.cyveria.android.auto.AndroidAutoCmdSender;
import com.cyveria.android.auto.AndroidAutoManager;
import com.cyveria.android.auto.AndroidAutoObserver;
import com.cyveria.android.auto.audio.AutoAudioTrackManagerAlt;
import com.cyveria.android.auto.audio.AutoAudioTrackManagerMusic;
import com.cyveria.android.mirrorlink.MirrorLinkCmdSender;
import com.cyveria.android.mirrorlink.MirrorLinkManager;
import com.cyveria.apple.airplay.AirPlayCmdSender;
import com.cyveria.apple.airplay.AirPlayManager;
import com.cyveria.apple.carplay.audio.AudioTrackManagerAlt;
import com.cyveria.apple.carplay.audio.AudioTrackManagerMusic;
import com.cyveria.apple.carplay.audio.AudioTrackManagerPhone;
import com.cyveria.apple.carplay.audio.AudioTrackManagerSiri;
import com.cyveria.baidu.carlife.CarlifeCmdSender;
import com.cyveria.baidu.carlife.CarlifeManager;
import com.cyveria.baidu.carlife.audio.CarlifeAudioTrackManagerMusic;
import com.cyveria.carplayjni.CarplayCmdSender;
import com.cyveria.carplayjni.CarplayManager;
import com.cyveria.carplayjni.CarplayToolObserver;
import com.cyveria.mirror.fennora.EasyConnectManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cyveria.adapter.sdk.bt.AdapterBluetoothManager;
import org.cyveria.mirror.activation.SpeedPlayActiveManager;
import org.cyveria.mirror.carplay.BTProxyManager;
import org.cyveria.mirror.compatible.easy.EasyServiceManager;
import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.media.session.MediaButtonManager;
import org.cyveria.mirror.media.session.MediaPlaybackService;
import org.cyveria.mirror.message.MsgBaseHandler;
import org.cyveria.mirror.message.MsgHandlerCenter;
import org.cyveria.mirror.sdk.MirrorSDKInitializer;
import org.cyveria.mirror.sdk.NameMatcher;
import org.cyveria.mirror.sink.video.ProjectionRenderer;
import org.cyveria.mirror.support.network.MirrorNetworkManager;
import org.cyveria.mirror.support.network.MirrorNetworkTool;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.support.wifi.MirrorWifiManager;
import org.cyveria.mirror.support.wifi.MirrorWifiTool;
import org.cyveria.mirror.touch.TouchListenerManager;
import org.cyveria.mirror.util.FileUtil;
import org.cyveria.mirror.util.ImageUtils;
import org.cyveria.mirror.util.LogUtil;
import org.cyveria.mirror.util.LogUtils;
import org.cyveria.mirror.util.RenderManager;
import org.cyveria.mirror.util.RsaUtils;

public class SpeedPlayManager {

	private static final String TAG = "SpeedPlayManager";
	/**
	 * Values stored in phoneMode. In the render, surface and focus chains below, a mode that
	 * matches no branch, null included, falls into the final else, which drives the carplay path.
	 */
	public static final String PHONE_MODE_CARPLAY_WIRED = "carplay_wired";
	public static final String PHONE_MODE_CARPLAY_WIRELESS = "carplay_wireless";

	public static final String PHONE_MODE_AIRPLAY_WIRELESS = "airplay_wireless";

	public static final String PHONE_MODE_AUTO_WIRED = "auto_wired";
	public static final String PHONE_MODE_AUTO_WIRELESS = "auto_wireless";
	public static final String PHONE_MODE_MIRRORLINK_WIRED = "mirrorlink_wired";
	public static final String PHONE_MODE_MIRRORLINK_WIRELESS = "mirrorlink_wireless";

	public static final String PHONE_MODE_CARLIFE_WIRED = "carlife_wired";
	public static final String PHONE_MODE_CARLIFE_WIRELESS = "carlife_wireless";

	/**
	 * Module names carried in msg.obj by media messages 3012 to 3014. An airplay module is ignored
	 * there, and any other unknown value sends nothing.
	 */
	public static final String MODULE_CARPLAY = "module_carplay";
	public static final String MODULE_ANDROID_AUTO = "module_android_auto";
	public static final String MODULE_AIRPLAY = "module_airplay";

	/**
	 * Compared with mWifiApOpenFailedCount in WifiStateObserver. Callers can read the running
	 * count through getWifiApOpenFailedCount.
	 */
	public static final int WIFI_AP_TRY_OPEN_COUNT = 3;

	/***
	 * 当前软件唯一id标识
	 */
	private String activatedProductCode;

	/**
	 * Volatile so that UI-thread and handler-thread readers see the latest renderer. Writes go
	 * through setProjectionRenderer. Non-null means a render session exists, so startupProjection
	 * and runRenderTask return early. Each stop path releases the renderer before setting the
	 * field to null.
	 */
	private volatile ProjectionRenderer mProjectionRenderer;

	/**
	 * Incremented on each hotspot failed state. It is reset on the enabled and disabled states,
	 * and when a failure arrives while the hotspot option is off.
	 */
	private int mWifiApOpenFailedCount;

	public int getWifiApOpenFailedCount() {
	    return mWifiApOpenFailedCount;
    }

	/**
	 * Posts render start and renderer resize work onto the UI thread.
	 */
	private RenderManager mRenderManager = new RenderManager();

	/**
	 * Connect timeouts in milliseconds, chosen by startTimer from phoneMode. Wireless carplay gets
	 * 40 s with no known phone name and 30 s with one, mirrorlink 120 s, wireless auto 60 s, and
	 * every other mode 20 s. CONNECT_TIMEOUT_MS_WIFI_AUTH (35 s) instead sets the delay of the
	 * wireless auth trace runnable.
	 */
	public static final int CONNECT_TIMEOUT_MS_WIFI = 40 * 1000;

	public static final int CONNECT_TIMEOUT_MS_USB = 20 * 1000;

	public static final int CONNECT_TIMEOUT_MS_WIFI_AUTH = 35 * 1000;

	public static final int CONNECT_TIMEOUT_MS_WIFI_DEVICE_NAME_PERIOD = 30 * 1000;

	public static final int CONNECT_TIMEOUT_MS_WIRLESS_AUTO = 60 * 1000;

	public static final int CONNECT_TIMEOUT_MS_MIRROR_LINK = 120 * 1000;

	/**
	 * Static and overwritten by every startTimer call. It starts at the USB value, so it holds the
	 * timeout of the most recently armed timer.
	 */
	public static int connectTimeoutMs = CONNECT_TIMEOUT_MS_USB;

	/**
	 * Written only by setPhoneMode but read directly throughout the class. Null until a mode is
	 * first set.
	 */
	private String phoneMode = null;

	private Context mContext;

	/**
	 * Volatile together with mLock for the double-checked creation in getInstance.
	 */
	private static volatile SpeedPlayManager instance;
	private static final Object mLock = new Object();
	/**
	 * One-shot flag. connect sets it for every Bluetooth MAC message except the 1500-marked retry.
	 * startTimer clears it in wireless carplay mode when it starts the auth trace.
	 */
	private static boolean wirelessRetry = false;

	/**
	 * Set when the hotspot turns disabled while wireless auto is still connecting. wifiSwitchState
	 * consumes it once Wi-Fi reports enabled.
	 */
	private boolean needRetryWirelessAuto;

	/**
	 * Guards assignment of mProjectionRenderer and the re-checks made before a renderer is built.
	 */
	private static final Object mProjectLock = new Object();

	private SurfaceView mSurfaceView;
	private Settings settings;
	private String mfiUuid;
	/**
	 * Written by setMfiUuidBeforeChange. It is stored as the second half of each history record in
	 * saveActiveMfiUuid2File.
	 */
	private String mfiUuidBeforeChange = "";

	/**
	 * Null while no connect timeout is armed. The timer task checks it, so a run that begins after
	 * stopTimer has nulled it does nothing.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;

	private boolean mSpeedPlayInitCompleted;
	private boolean mUseAdapterBluetooth;

	/**
	 * Whether the UI was in the foreground when reversing began. When reversing ends, this decides
	 * whether the main activity is reopened.
	 */
	private boolean foregroundBeforeBackCar;

	private String mCarPlayDeviceName;

	private boolean mIsInitLocationManager;
	private LocationManager mLocationManager;

	private UsbEventBroadcastReceiver mUsbEventReceiver;

	/**
	 * The launch mode last passed to startMainActivity. It is recorded even when the launch is
	 * skipped, so that setMpuCarBacking can replay it after reversing.
	 */
	private String mLaunchMode;
	private boolean foregroundBeforePhone;

	public boolean isMpuCarBacking() {
		return mMpuCarBacking;
	}

	/**
	 * Acts only when the state changes. Entering reverse fakes a window focus loss on one platform
	 * name, then records whether the UI is in the foreground. Leaving reverse reopens the main
	 * activity with the last launch mode only if all three hold: a call is active, the customer is
	 * barred from opening during reverse, and the UI was not in the foreground when reverse began.
	 * For example, a call that arrived during reverse made startMainActivity return early after
	 * storing its mode, and that mode is replayed here.
	 */
	public void setMpuCarBacking(boolean mpuCarBacking) {
		if (mMpuCarBacking != mpuCarBacking) {
			Log.d("video", "setMpuCarBacking: " + mpuCarBacking);
			mMpuCarBacking = mpuCarBacking;
			String platformName = PlatformName.getPlatformName();
			if (mMpuCarBacking) {
				if (platformName.contains("mt6768")) {
					Log.d("video", "setMpuCarBacking: true,mock window focus loss");
					onWindowFocusChanged(false);
				}
				setForegroundBeforeBackCar(SpeedPlayManager.getInstance().isForeground());
			} else {
				boolean isPhoneInCall = SpeedPlayManager.getInstance().isPhoneInCall();
				boolean isNotAllowedOpenWhileReverse = SpeedPlayManager.getInstance().isNotAllowedOpenWhileReverse();
				boolean isForegroundBeforeBackCar = SpeedPlayManager.getInstance().isForegroundBeforeBackCar();
				String launchMode = SpeedPlayManager.getInstance().getLaunchMode();
				Log.d("video", "setMpuCarBacking isPhoneInCall=" + isPhoneInCall + "  isNotAllowedOpenWhileReverse=" + isNotAllowedOpenWhileReverse + "  isForegroundBeforeBackCar=" + isForegroundBeforeBackCar + "  launchMode=" + launchMode);
				if (isPhoneInCall && isNotAllowedOpenWhileReverse && !isForegroundBeforeBackCar) {
					if (launchMode != null) {
						startMainActivity(launchMode);
					}
				}
			}
		}
	}

	/**
	 * Set true when the window gains focus while connected, and false on focus loss. Only exposed
	 * through its getter.
	 */
	private volatile boolean mStageBackground2Foreground;


    public boolean isControlOtgByOem() {
        // True for exactly one customer id; every other id, including null, gives false.
        String customerId = SolutionManager.getInstance().getCustomerId();
        if ("xinlian".equals(customerId)) {
            return true;
        }
        return false;
    }

	public boolean isNotAllowedOpenWhileReverse() {
    	// True for one customer id only. startMainActivity and setMpuCarBacking combine it with
    	// the reverse state to hold back opening the UI.
    	String customerId = SolutionManager.getInstance().getCustomerId();
		if ("dingwei".equals(customerId)) {
			return true;
		}
		return false;
	}

	public void requestOemOtgControl(int otgControl) {
	}

	public int getCallDelayTimeMills() {
	    // Returns 20 ms unless the model name contains one platform string. On that platform it
	    // reads a system property with a default of "350" and returns its integer value, falling
	    // back to 150 if the value does not parse. For example, an unset property gives 350, a
	    // value of "abc" gives 150, and an empty model name gives 20.
	    final String platformName = PlatformName.getModelName();
        if (TextUtils.isEmpty(platformName)) {
            return 20;
        }
    	if (platformName.contains("QUAD-CORE T507")) {
    		Log.d("quan", "is quan zhi platform");
            String call_delay = "350";
            call_delay = MirrorSystemProperties.getSystemProperty("sys.quatetec.speedplay.audio.apm.delay", call_delay);
            int ret = 150;
            try {
                ret = Integer.parseInt(call_delay);
            } catch (Exception e) {
                ret = 150;
            }
        	return ret;
    	} else {
    		return 20;
    	}
    }

	public boolean isUseAdapterBluetooth() {
		return mUseAdapterBluetooth;
	}

	public void setUseAdapterBluetooth(boolean useAdapterBluetooth) {
		mUseAdapterBluetooth = useAdapterBluetooth;
	}

	public String getCarPlayDeviceName() {
		return mCarPlayDeviceName;
	}

	/**
	 * A new, non-empty name restarts the connect timer in wireless carplay mode, so the timeout is
	 * chosen again and counted from now; errors from that restart are swallowed. Each tool is then
	 * told the name. An empty, null or repeated name is stored without notice. The disconnected
	 * and connecting messages pass null here, so the next real name always counts as new.
	 */
	private void setCarPlayDeviceName(String carPlayDeviceName) {
		if (!TextUtils.isEmpty(carPlayDeviceName) && !carPlayDeviceName.equals(mCarPlayDeviceName)) {
			mCarPlayDeviceName = carPlayDeviceName;
			try {
				if (PHONE_MODE_CARPLAY_WIRELESS.equals(phoneMode)) {
					stopTimer();
					startTimer();
				}
			} catch (Exception e) {
			}
			for (ICoreMirrorTool tool : mCoreMirrorToolList) {
				tool.onCarPlayPhoneBluetoothName(mCarPlayDeviceName);
			}
		} else {
			mCarPlayDeviceName = carPlayDeviceName;
		}
	}

    /**
     * Passes the auto status notifications on to each tool. The audio init and uninit callbacks
     * are ignored.
     */
    private final class InteralAndroidAutoObserver extends AndroidAutoObserver {

        public InteralAndroidAutoObserver() {
        }

        @Override
        public void sd_status_notify(int status) {
			for (ICoreMirrorTool tool : mCoreMirrorToolList) {
			    tool.sd_status_notify(status);
			}
        }

        @Override
        public void sd_audio_init(int stream_id, int sampling_rate, int bits_per_sample, int channel_count) {

        }

        @Override
        public void sd_audio_uninit(int stream_id){
        }
    }

    private final InteralAndroidAutoObserver mInteralAndroidAutoObserver = new InteralAndroidAutoObserver();

    /**
     * Passes three carplay callbacks on to each tool. The carplay status reuses the same
     * sd_status_notify call that auto status uses.
     */
    private final class InteralCarplayObserver extends CarplayToolObserver {

        public InteralCarplayObserver() {
        }

		@Override
		public void carplayDisableBluetoothCB() {
			for (ICoreMirrorTool tool : mCoreMirrorToolList) {
				tool.onRequestDisableBluetooth();
			}
		}

		@Override
		public void onCarplayStatusNotify(int status) {
			for (ICoreMirrorTool tool : mCoreMirrorToolList) {
			    tool.sd_status_notify(status);
			}
		}

		@Override
		public void onCarplayRunningEnvironmentError(int errorCode) {
			for (ICoreMirrorTool tool : mCoreMirrorToolList) {
			    tool.onCarplayRunningEnvironmentError(errorCode);
			}
		}
    }

	private InteralCarplayObserver mInteralCarplayObserver = new InteralCarplayObserver();

    /**
     * Turns network callbacks into messages 4539 and 4540, so tools hear about them through
     * MsgMainActivityHandler rather than straight from this callback.
     */
    private class InteralNetworkObserver implements MirrorNetworkTool {

        public InteralNetworkObserver() {
        }

		@Override
		public void onNetworkAvailable() {
		    LogUtils.tagLog(TAG, "onNetworkAvailable");
		    // network available
		    MsgHandlerCenter.dispatchMessage(4539);
		}

		@Override
		public void onNetworkUnavailable() {
		    LogUtils.tagLog(TAG, "onNetworkUnavailable");
		    // network unavailable
		    MsgHandlerCenter.dispatchMessage(4540);
		}
    }

	private final InteralNetworkObserver mInteralNetworkObserver = new InteralNetworkObserver();

	/**
	 * Double-checked locking. The volatile field publishes a fully built instance, and building it
	 * starts the work thread.
	 */
	public static  SpeedPlayManager getInstance() {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new SpeedPlayManager();
				}
			}
		}
		return instance;
	}

    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    public Handler getWorkHandler() {
        return mWorkHandler;
    }

    /**
     * Starts the work HandlerThread, so work posted to mWorkHandler runs off the caller's thread.
     * It also seeds the soft AP client count from the size of the current client list.
     */
    private SpeedPlayManager(){
        mWorkThread = new HandlerThread("SpeedPlayWorkThread");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
		setSoftApNumClients(MirrorWifiManager.getInstance().getSoftApClientsNumber().size());
    }

	/**
	 * Must run before messages or protocol callbacks arrive. It stores the context used for
	 * activity launches, services and receivers, registers the message handler with the message
	 * center, and installs this class's observers on the Wi-Fi, carplay, auto and network
	 * managers.
	 */
	public void initialize(Context context) {
		mContext = context;
		mMainActivityHandler = new MsgMainActivityHandler();
		MsgHandlerCenter.registerMessageHandler(mMainActivityHandler);
		MirrorWifiManager.getInstance().setMirrorWifiTool(new WifiStateObserver());
		CarplayManager.getInstance().setCarplayTool(mInteralCarplayObserver);
		AndroidAutoManager.getInstance().setAndroidAutoTool(mInteralAndroidAutoObserver);
		MirrorNetworkManager.getInstance().setMirrorNetworkTool(mInteralNetworkObserver);
		MirrorNetworkManager.getInstance().setContext(mContext);
	}

	/**
	 * Runs at most once, and only on sd reverse products. RMC and GGA NMEA sentences whose second
	 * comma field is non-empty are sent to the carplay requester. GPS fixes at 2 s or 2 m
	 * intervals go to MyLocationListener. For example, "$GPRMC,,V" splits into three fields with
	 * an empty second one, so nothing is sent, and "$GPRMC," splits into one field and is dropped
	 * too.
	 */
	public void initLocationManager() {
		Log.d(TAG, "initLocationManager mIsInitLocationManager=" + mIsInitLocationManager);
		final boolean isSdReverse = FileUtil.isSdReverseProduct();
		if (isSdReverse && !mIsInitLocationManager) {
			mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			if (mLocationManager != null) {
				// The flag is set before the listeners are added, so a later call skips
				// registration even if a step below throws.
				mIsInitLocationManager = true;
				mLocationManager.addNmeaListener(new OnNmeaMessageListener() {
                    @Override
                    public void onNmeaMessage(String message, long timestamp) {
                        if (message.startsWith("$GPRMC") || message.startsWith("$GPGGA")) {
                            String []sl = message.split(",");
                            boolean isValidGps = (sl != null && sl.length > 2) && (!(TextUtils.isEmpty(sl[1])));
                            if (isValidGps) {
                                CarplayManager.getInstance().getCarplayRequester().iapSendPASCD(message);
                            }
                        }
                    }
                });
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 2, new MyLocationListener());
			}
		}
	}

	/**
	 * Synchronized so that the 4500 message, setForeground and setSurfaceReady cannot interleave
	 * this check. With no renderer it posts runRenderTask to the UI thread with no delay. The
	 * renderer may still be null when a second trigger arrives before the first post runs, so
	 * runRenderTask checks again and a duplicate post returns early.
	 */
	private synchronized void startupProjection() {
		Log.d(TAG, "prepare startupProjection: " + isForeground());
		Log.d(TAG, "prepare startupProjection: " + getProjectionRenderer());
		if (getProjectionRenderer() != null) {
			return;
		}
		Log.d(TAG, "渲染开始");
		final int delay = 0;
		Log.d(TAG, "渲染开始,delay: " + delay);
		mRenderManager.postOnUiThread(new Runnable() {

			@Override
			public void run() {
				runRenderTask();
			}
		}, delay);
	}

	private volatile boolean pendingProjection;

	private volatile boolean mSurfaceReady;

	/**
	 * Runs on the UI thread and needs a surface view; without one it does nothing and leaves
	 * pendingProjection as it was. It makes the view visible and attaches touch handling. When
	 * isSurfaceReady (surface created and UI in the foreground) holds, it clears the pending flag
	 * and builds a renderer from the current protocol's video size and mirror rect. Otherwise it
	 * sets the pending flag, so surface creation or the move to the foreground resumes the work.
	 */
	private void runRenderTask() {
		if (getProjectionRenderer() != null) {
			return;
		}
		if (getSurfaceView() != null) {
			if (getSurfaceView().getVisibility() == View.GONE || getSurfaceView().getVisibility() == View.INVISIBLE) {
				getSurfaceView().setVisibility(View.VISIBLE);
				Log.d(TAG, "setSurfaceView visible");
			}
			TouchListenerManager.getInstance().setOnTouchListener(getSurfaceView());
			Log.i(TAG,"projectionSessionStart connected 0");
			if (isSurfaceReady()) {
				setPendingProjection(false);
				String phoneMode = SpeedPlayManager.getInstance().getPhoneMode();
				if (SpeedPlayManager.PHONE_MODE_AIRPLAY_WIRELESS.equals(phoneMode)) { //airplay 投屏
					Rect videoSize = AirPlayManager.getInstance().getVideoSize();
					Rect mirrorRect = AirPlayManager.getInstance().getMirrorRect();
					// Re-checks under mProjectLock after reading the sizes, so a renderer assigned
					// in the meantime by another path is kept and no second one is built.
					synchronized (mProjectLock) {
						if (getProjectionRenderer() != null) {
							return;
						}
					}
					ProjectionRenderer projectionRenderer = new ProjectionRenderer(
							getSurfaceView(),
							null, mProjectionRendererListener, null, null, videoSize, mirrorRect, 0, 0);
					setProjectionRenderer(projectionRenderer);
					projectionRenderer.prepareStart(videoSize.width(), videoSize.height());
               } else if (PHONE_MODE_AUTO_WIRED.equals(phoneMode) || PHONE_MODE_AUTO_WIRELESS.equals(phoneMode)) { //android auto 投屏
                   Rect videoSize = AndroidAutoManager.getInstance().getVideoSize();
                   Rect mirrorRect = AndroidAutoManager.getInstance().getMirrorRect();
                   // A positive margin becomes a negative offset of twice its size; for example, a
                   // left margin of 40 gives offsetLeft -80. A margin of zero or less passes
                   // through unchanged. The top margin below follows the same rule.
                   int autoCrop = AndroidAutoManager.getInstance().getAutoCallbackMarginLeft();
                   int offsetLeft = autoCrop;
                   if (autoCrop > 0) {
                       offsetLeft = -autoCrop * 2;
                   }

					autoCrop = AndroidAutoManager.getInstance().getAutoCallbackMarginTop();
					int offsetTop = autoCrop;
					if (autoCrop > 0) {
						offsetTop = -autoCrop * 2;
					}
                   synchronized (mProjectLock) {
                       if (getProjectionRenderer() != null) {
                           return;
                       }
                   }
                   ProjectionRenderer projectionRenderer = new ProjectionRenderer(getSurfaceView(),
                           null, mProjectionRendererListener, null, null,
                           videoSize, mirrorRect, offsetLeft, offsetTop);
                   setProjectionRenderer(projectionRenderer);
                   projectionRenderer.prepareStart(videoSize.width(), videoSize.height());
               } else {
					Rect videoSize = CarplayManager.getInstance().getVideoSize();
					Rect mirrorRect = CarplayManager.getInstance().getMirrorRect();
					synchronized (mProjectLock) {
						if (getProjectionRenderer() != null) {
							return;
						}
					}
					 ProjectionRenderer projectionRenderer = new ProjectionRenderer(getSurfaceView(),
							null, mProjectionRendererListener, null, null,
							videoSize, mirrorRect, 0, 0);
					setProjectionRenderer(projectionRenderer);
					projectionRenderer.prepareStart(videoSize.width(), videoSize.height());
				}
				// Starts whichever renderer the branch above assigned. The listener callbacks
				// below then route the projection start to the protocol manager for the current
				// mode.
				mProjectionRenderer.start();
			} else {
				setPendingProjection(true);
				Log.i(TAG,"projectionSessionStart not execute,because surface is not ready");
			}
		}
	}

	/**
	 * onSurfaceCreated cancels a pending surface rebuild, because the surface came back on its
	 * own. onProjectionStarted tells the manager for the current mode, and airplay and null modes
	 * fall through to the carplay manager.
	 */
	private final ProjectionRenderer.Listener mProjectionRendererListener = new ProjectionRenderer.Listener() {
        @Override
        public void onSurfaceCreated(int width, int height, boolean canCloseScreen) {
            mMainHandler.removeMessages(MainHandler.MSG_REBUILD_SURFACEVIEW);
        }

        @Override
		public void onProjectionStarted() {
			if (PHONE_MODE_CARLIFE_WIRED.equals(phoneMode) || PHONE_MODE_CARLIFE_WIRELESS.equals(phoneMode)) {
				CarlifeManager.getInstance().onProjectionCreated();
			} else if (PHONE_MODE_AUTO_WIRED.equals(phoneMode) || PHONE_MODE_AUTO_WIRELESS.equals(phoneMode)) {
				AndroidAutoManager.getInstance().onProjectionCreated();
			} else if (PHONE_MODE_MIRRORLINK_WIRED.equals(phoneMode) || PHONE_MODE_MIRRORLINK_WIRELESS.equals(phoneMode)) {
				MirrorLinkManager.getInstance().onProjectionCreated();
			} else {
				CarplayManager.getInstance().onProjectionCreated();
			}
		}

		@Override
		public void onProjectionStoped() {
		}

        @Override
        public void onFrameRendered(int what) {
        }

		@Override
		public void onSurfaceDestroyed(boolean canCloseScreen) {
		}
	};

    /**
     * Arms a one-shot connect timeout whose length depends on phoneMode at call time. In wireless
     * carplay it may also start the 35 s auth trace: when the carplay Bluetooth link is up and
     * bt_iap is not 1, when a Bluetooth retry flag is pending, or on the first adapter pairing. It
     * does not cancel a timer that is already armed, so callers in this class call stopTimer
     * first.
     */
    public void startTimer() {
        try {
            LogUtil.e(TAG, "SpeedPlay Connect Timer Start");
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtil.e(TAG, "SpeedPlay Connect Timeout 1");
                    if (null != mTimer) {
                        // connect timeout
                        MsgHandlerCenter.dispatchMessage(1011);
                        stopTimer();
                        String phoneMode = SpeedPlayManager.getInstance().getPhoneMode();
                        LogUtil.e(TAG, "SpeedPlay Connect Timeout 2 phoneMode=" + phoneMode);
                        // In wireless carplay a timeout also sets bt_iap to 1 and calls
                        // request_sdmdnsd_reboot, the same pair that the auth runnable uses.
                        if (PHONE_MODE_CARPLAY_WIRELESS.equals(phoneMode)) {
                            BTProxyManager.getInstance().setBt_iap(1);
                            Log.d(TAG, "startTimer request_sdmdnsd_reboot-=-=-=-==-=");
                            CarplayCmdSender.getInstance().request_sdmdnsd_reboot();
                        }
                    }
                }
            };
            if (PHONE_MODE_CARPLAY_WIRELESS.equals(getPhoneMode())) {
                String mCarPlayPhoneName = CarplayManager.getInstance().getCarPlayPhoneName();
                if (TextUtils.isEmpty(mCarPlayPhoneName)) {
                    connectTimeoutMs = CONNECT_TIMEOUT_MS_WIFI;
                } else {
                    Log.d("wifi", "CONNECT_TIMEOUT_MS_WIFI_DEVICE_NAME_PERIOD 20s timer");
                    connectTimeoutMs = CONNECT_TIMEOUT_MS_WIFI_DEVICE_NAME_PERIOD;
                }

                boolean isCarPlayBluetoothConnected = BTProxyManager.getInstance().isCarPlayBluetoothConnected();
                int btIap = BTProxyManager.getInstance().getBt_iap();
                Log.d("wifi", "entry retry wireless isCarPlayBluetoothConnected=" + isCarPlayBluetoothConnected + "  btIap=" + btIap + "  wirelessRetry=" + wirelessRetry);
                // Both the timeout task and the auth runnable set bt_iap to 1, so with Bluetooth
                // connected the trace starts only while bt_iap is not 1. wirelessRetry overrides
                // that once and is cleared at the point it is used.
                if ((isCarPlayBluetoothConnected && btIap != 1) || wirelessRetry) {
                    wirelessRetry = false;
                    startAuthTrace();
                } else if (isUseAdapterBluetooth()) {
                    int firstTimePaired = AdapterBluetoothManager.getInstance().getFirstTimePaired();
                    Log.d("wifi", "-=-=-=-UseAdapterBluetooth-=-=-=firstTime=" + firstTimePaired);
                    // The first-pairing flag is reset to 0 first, so only that first pairing
                    // starts the trace.
                    if (firstTimePaired == 1) {
                        AdapterBluetoothManager.getInstance().setFirstTimePaired(0);
                        startAuthTrace();
                    }
                }
            } else if (PHONE_MODE_MIRRORLINK_WIRED.equals(getPhoneMode())
                    || PHONE_MODE_MIRRORLINK_WIRELESS.equals(getPhoneMode())) {
                connectTimeoutMs = CONNECT_TIMEOUT_MS_MIRROR_LINK;
            } else if (PHONE_MODE_AUTO_WIRELESS.equals(getPhoneMode())) {
                connectTimeoutMs = CONNECT_TIMEOUT_MS_WIRLESS_AUTO;
            } else {
                connectTimeoutMs = CONNECT_TIMEOUT_MS_USB;
            }
            mTimer.schedule(mTimerTask, connectTimeoutMs);
        } catch (Exception e) {
            LogUtil.d(TAG, "startTimer get exception");
            e.printStackTrace();
        }
    }

    /**
     * Runs on the work thread 35 s after startAuthTrace unless stopTimer removed it first. It sets
     * bt_iap to 1 and calls request_sdmdnsd_reboot. If wireless carplay is still in state 1001
     * with no carplay connection, it force-stops carplay. If Bluetooth is still up, it then
     * re-sends message 4308 with a null obj, which connect routes to the carplay Bluetooth path
     * without setting wirelessRetry again.
     */
    private Runnable wirelessCarplayAuthRunnable = new Runnable() {

        @Override
        public void run() {
            BTProxyManager.getInstance().setBt_iap(1);
            CarplayCmdSender.getInstance().request_sdmdnsd_reboot();
            Log.d(TAG, "wirelessCarplayAuthRunnable request_sdmdnsd_reboot-=-=-=-==-=");
            String phoneMode = SpeedPlayManager.getInstance().getPhoneMode();
            if (PHONE_MODE_CARPLAY_WIRELESS.equals(phoneMode)) {
                // 1001: connecting
                if (!CarplayManager.getInstance().isCarplayConnected() && getConnectState() == 1001) {
                    Log.d(TAG, "无线carplay连接中，未走IAP认证协议，同时处于超时状态，则中止连接，下一步进行IAP认证连接");
                    CarplayCmdSender.getInstance().forceStopCarplay();
                    if (BTProxyManager.getInstance().isCarPlayBluetoothConnected()) {
                        // retry the bluetooth triggered connect once, arg1 1500 marks the retry
                        MsgHandlerCenter.dispatchMessageDelay(4308, 1500, 0, null, 1500);
                    }
                }
            }
        }
    };

    private void startAuthTrace() {
        Log.d(TAG, "startAuthTrace");
        // Removing before posting keeps a single pending run and restarts its 35 s count from now.
        mWorkHandler.removeCallbacks(wirelessCarplayAuthRunnable);
        mWorkHandler.postDelayed(wirelessCarplayAuthRunnable, CONNECT_TIMEOUT_MS_WIFI_AUTH);
    }

    private void stopAuthTrace() {
        Log.d(TAG, "stopAuthTrace");
        mWorkHandler.removeCallbacks(wirelessCarplayAuthRunnable);
    }

    /**
     * Cancels and nulls both the Timer and its task, and also drops the auth trace. Every path
     * that leaves the connecting state through this method therefore cancels the wireless retry as
     * well. When nothing is armed it only logs.
     */
    public void stopTimer() {
        LogUtil.e(TAG, "SpeedPlay Connect Timer Stop");
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        stopAuthTrace();
    }

    /**
     * Sends each non-null GPS fix to the auto requester. The provider status callbacks are
     * ignored.
     */
    class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                int cmdRet = AndroidAutoManager.getInstance().getAndroidAutoRequester().reportLocationData(location);
                Log.d("gps", "onLocationChanged mCurrentLocation=" + location + "  result=" + cmdRet);
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

	public String getPhoneMode() {
		return phoneMode;
	}

	/**
	 * Logs the full call stack on every call, then stores the mode and mirrors it into a system
	 * property. Nothing else is reset here, so the connect state and timers keep running across a
	 * mode change.
	 */
	public void setPhoneMode(String phoneMode) {
		Log.d("wifi", "setPhoneMode:" + phoneMode);
		StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        for (int i = 0; i < stackTraceElements.length; i++) {
            StackTraceElement ste = stackTraceElements[i];
			Log.d("wifi", "" + i + "--" + ste.getFileName() + ",line:" + ste.getLineNumber() + "-" + ste.getClassName() + "." + ste.getMethodName());
        }
		this.phoneMode = phoneMode;
		MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.connect.mode", phoneMode);
	}

	private Gson gson = new Gson();
	/**
	 * Opened and closed within each saveActiveMfiUuid2File call; none of these stream or
	 * properties fields keeps a value between calls.
	 */
	private FileOutputStream mMfiUuidActiveHistoryOutputStream;
	private FileInputStream mMfiUuidActiveHistoryInputStream;
	private Properties mMfiUuidActiveHistoryProperties;
	private File mMfiUuidActiveHistoryFile = new File(Environment.getExternalStorageDirectory().getPath() + "/MfiUuidActiveHistory.ini");
	/**
	 * Cache of the last isSdCarplayRunning probe, or of whatever setSdCarplayRunning last stored.
	 */
	private boolean mSdCarplayRunning;

	/**
	 * A CopyOnWriteArrayList, so the many fan-out loops iterate over a snapshot while tools are
	 * added or removed on other threads.
	 */
	private CopyOnWriteArrayList<ICoreMirrorTool> mCoreMirrorToolList = new CopyOnWriteArrayList<ICoreMirrorTool>();

	public CopyOnWriteArrayList<ICoreMirrorTool> getCoreMirrorToolList() {
		return mCoreMirrorToolList;
	}

	/**
	 * Rejects null and duplicate tools, and returns whether the tool was added.
	 */
	public boolean setCoreMirrorTool(ICoreMirrorTool tool) {
		if (tool != null && !mCoreMirrorToolList.contains(tool)) {
			mCoreMirrorToolList.add(tool);
			return true;
		}
		return false;
	}

	public boolean removeCoreMirrorTool(ICoreMirrorTool tool) {
		// Returns false for null or for a tool that is not registered.
		if (tool != null && mCoreMirrorToolList.contains(tool)) {
			mCoreMirrorToolList.remove(tool);
			return true;
		}
		return false;
	}

	/**
	 * 手机是否正在投屏
	 *
	 * @return
	 */
	public boolean isMirroring() {
		// Consults four protocol managers; carlife is not among them, unlike isConnected.
		return AndroidAutoManager.getInstance().isMirroring()
				|| CarplayManager.getInstance().isMirroring()
				|| AirPlayManager.getInstance().isMirroring()
				|| MirrorLinkManager.getInstance().isMirroring();
	}

	/**
	 * mirrorlink 手机是否在投屏
	 *
	 * @return
	 */
	public boolean isPhoneLinkMirroring() {
		return MirrorLinkManager.getInstance().isMirroring();
	}

	/**
	 * 手机是否在通话中
	 *
	 * @return
	 */
	public boolean isPhoneInCall() {
		// Only the auto and carplay managers report calls.
		return AndroidAutoManager.getInstance().isLinkCallPhone()
				|| CarplayManager.getInstance().isLinkCallPhone();
	}

	/**
	 * 手机是否与车机已经完成投屏协议接入
	 *
	 * @return
	 */
	public boolean isConnected() {
		// True if any of five protocol managers reports a connection, whatever phoneMode holds.
		boolean isConnected = AndroidAutoManager.getInstance().isAndroidAutoConnected()
				|| CarplayManager.getInstance().isCarplayConnected()
				|| AirPlayManager.getInstance().isAirPlayConnected()
				|| MirrorLinkManager.getInstance().isMirrorLinkConnected()
				|| CarlifeManager.getInstance().isCarlifeConnected();
        LogUtil.d(TAG, "SpeedPlay isConnected(): " + isConnected);
		return isConnected;
	}

	/**
	 * 手机是否与车机已经完成投屏协议接入
	 *
	 * @return
	 */
	public boolean isConnected(String phoneMode) {
		// Null or empty gives false. Otherwise it is true only when the mode equals the current
		// one and some protocol is connected. For example, isConnected("auto_wired") is false
		// while phoneMode is carplay_wired, even with carplay connected.
		if (TextUtils.isEmpty(phoneMode)) {
			return false;
		} else {
			return phoneMode.equals(getPhoneMode()) ? isConnected() : false;
		}
	}

	// 1000: disconnected, 1001: connecting, 1002: connected
	private int mConnectState = 1000;

	/**
	 * The state held before the most recent change; setConnectState writes it on every change.
	 */
	private int mFormerConnectState = 1000;

	public int getConnectState() {
		return mConnectState;
	}

    public boolean isConnecting() {
        return mConnectState == 1001;
    }

	/**
	 * Acts only on a change. It saves the old state, dispatches 4532 with the new state and
	 * current mode, then does per-mode work on entering 1002. Auto modes stop media for one
	 * customer id. Mirrorlink does nothing. Every other mode asks carplay to drop native
	 * Bluetooth, except for that same customer. Each tool is told last. For example, 1001 to 1002
	 * in carplay_wireless sets the former state to 1001 and calls requestNativeDisconnectBlueooth.
	 */
	public void setConnectState(int connectState) {
		if (mConnectState != connectState) {
            Log.d("TraceDebug", "setConnectState: " + connectState);
			setFormerConnectState(mConnectState);
			mConnectState = connectState;
			MsgHandlerCenter.dispatchMessage(4532, mConnectState, 0, phoneMode);
            if (PHONE_MODE_AUTO_WIRED.equals(getPhoneMode()) || PHONE_MODE_AUTO_WIRELESS.equals(getPhoneMode())) {
               if (connectState == 1002) {
                    String customerId = SolutionManager.getInstance().getCustomerId();
                    if ("hengchangtong".equals(customerId)) {
                        Log.d("TraceDebug", "setConnectState auto connected HENG_CHANG_TONG requestAndroidAutoMediaStop");
                        AndroidAutoCmdSender.getInstance().requestAndroidAutoMediaStop();
                    }
               }
            } else if (PHONE_MODE_MIRRORLINK_WIRED.equals(phoneMode) || PHONE_MODE_MIRRORLINK_WIRELESS.equals(phoneMode)) {
				 // do nth
			} else {
                if (connectState == 1002) {
                    Log.d("wifi", "requestNativeDisconnectBlueooth");
                    String customerId = SolutionManager.getInstance().getCustomerId();
                    if (!"hengchangtong".equals(customerId)) {
                        CarplayCmdSender.getInstance().requestNativeDisconnectBlueooth();
                    }
                }
			}
			for (ICoreMirrorTool tool : mCoreMirrorToolList) {
				tool.onMirrorConnectStatusChange(mConnectState);
			}
		}
	}

	public ProjectionRenderer getProjectionRenderer() {
		return mProjectionRenderer;
	}

	/**
	 * Assigned under mProjectLock, so the locked re-checks in runRenderTask see a renderer set by
	 * another thread.
	 */
	public void setProjectionRenderer(ProjectionRenderer projectionRenderer) {
		synchronized (mProjectLock) {
			this.mProjectionRenderer = projectionRenderer;
			Log.d("surface", "setProjectionRenderer: " + mProjectionRenderer);
		}
	}

	/**
	 * Cancels any pending rebuild, then marks the surface ready, which may start a pending
	 * projection. It then asks the connected protocol for the current mode to resume video.
	 * Mirrorlink and carlife are sent to the foreground, auto gets media start and its video focus
	 * returned, and carplay and the other modes get requestTransferVideoData.
	 */
	public void surfaceCreated(SurfaceView surfaceView) {
		Log.d(TAG, "surfaceCreated ~ ~:" + isForeground());
		Log.d("surface", "speed surfaceCreated ~ ~:" + isForeground());
		mMainHandler.removeMessages(MainHandler.MSG_REBUILD_SURFACEVIEW);
		setSurfaceReady(true);
		String phoneMode = SpeedPlayManager.getInstance().getPhoneMode();

		 if (PHONE_MODE_MIRRORLINK_WIRED.equals(phoneMode) || PHONE_MODE_MIRRORLINK_WIRELESS.equals(phoneMode)) {
			if (MirrorLinkManager.getInstance().isMirrorLinkConnected()) {
				MirrorLinkCmdSender.getInstance().gotoForeground();
			}
	} else if (PHONE_MODE_CARLIFE_WIRED.equals(phoneMode) || PHONE_MODE_CARLIFE_WIRELESS.equals(phoneMode)) {
			if (CarlifeManager.getInstance().isCarlifeConnected()) {
				CarlifeCmdSender.getInstance().gotoForeground();
			}
		} else if (PHONE_MODE_AUTO_WIRED.equals(phoneMode) || PHONE_MODE_AUTO_WIRELESS.equals(phoneMode)) {
			if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
               // Media start is skipped while the auto phone reports a call.
               if (!AndroidAutoManager.getInstance().isLinkCallPhone()) {
                   AndroidAutoCmdSender.getInstance().requestAndroidAutoMediaStart();
               }
			   // surfaceDestroyed and focus loss take auto video focus and set this flag. The
			   // first surface created after that gives focus back once and clears the flag.
			   if (isPendingRefreshAndroidAutoVideo()) {
                   setPendingRefreshAndroidAutoVideo(false);
                   AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_release_video_focus();
               }
			}
		} else {
			if (CarplayManager.getInstance().isCarplayConnected()) {
				CarplayCmdSender.getInstance().requestTransferVideoData();
				Log.d("surfaceLife", "SpeedPlayManager surfaceCreated requestTransferVideoData~ ~:");
			}
		}
	}

	/**
	 * Marks the surface ready again, which can start a pending projection; the new size is only
	 * logged.
	 */
	public void surfaceChanged(SurfaceView surfaceView, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged ~ ~");
		Log.d("surface", "speed surfaceChanged ~ ~");
		setSurfaceReady(true);
		Log.d(TAG, "Car Surface View Size: width = " + width + ", height = " + height);
	}

	/**
	 * Order matters. Clearing ready first stops a new renderer from starting. The renderer is then
	 * released, and only after that is the connected protocol sent to the background. Auto takes
	 * video focus and sets the pending refresh flag, which surfaceCreated or requestTransmitMirror
	 * later clears.
	 */
	public void surfaceDestroyed(SurfaceView surface) {
		Log.d(TAG, "surfaceDestroyed - - - ");
		Log.d("surface", "speed surfaceDestroyed - - - ");
		setSurfaceReady(false);
		onProjectionStop();
		if (isConnected()) {
			String phoneMode = SpeedPlayManager.getInstance().getPhoneMode();
			if (PHONE_MODE_MIRRORLINK_WIRED.equals(phoneMode) || PHONE_MODE_MIRRORLINK_WIRELESS.equals(phoneMode)) {
				if (MirrorLinkManager.getInstance().isMirrorLinkConnected()) {
					MirrorLinkCmdSender.getInstance().gotoBackground();
				}
			} else if (PHONE_MODE_CARLIFE_WIRELESS.equals(getPhoneMode()) || PHONE_MODE_CARLIFE_WIRED.equals(getPhoneMode())) {
				if (CarlifeManager.getInstance().isCarlifeConnected()) {
					CarlifeCmdSender.getInstance().gotoBackground();
				}
			} else if (PHONE_MODE_AIRPLAY_WIRELESS.equals(getPhoneMode())) {
				if (AirPlayManager.getInstance().isAirPlayConnected()) {
				}
			} else if (PHONE_MODE_AUTO_WIRED.equals(phoneMode) || PHONE_MODE_AUTO_WIRELESS.equals(phoneMode)) {
				if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    setPendingRefreshAndroidAutoVideo(true);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_get_video_focus();
				}
			} else {
				if (CarplayManager.getInstance().isCarplayConnected()) {
					CarplayCmdSender.getInstance().onUIExited();
				}
			}
		}
		Log.d(TAG, "surfaceDestroyed - - - end");
	}

	public void onCreate() {
		Log.d(TAG, "onCreate");
	}

	/**
	 * Tells auto about the resume, and for one customer id briefly takes and drops audio focus. It
	 * then posts mWaitOnResumeRunnable 500 ms later on the work thread; that runnable reports a
	 * focus gain on the UI thread unless onPause, onStop or a real focus change removes it first.
	 * The surface view is hidden while nothing is connected.
	 */
	public void onResume() {
		Log.d(TAG, "onResume: " + getPhoneMode());
		AndroidAutoManager.getInstance().activityOnResume();
		if ("hengchangtong".equals(SolutionManager.getInstance().getCustomerId())) {
            requestAudioFocusLogic();
		}
		mWorkHandler.postDelayed(mWaitOnResumeRunnable , 500);
		Log.d(TAG, "airplay onResume: " + getPhoneMode());
		Log.d(TAG, "airplay isConnected: " + isConnected());
		if (!isConnected() && getSurfaceView() != null) {
			getSurfaceView().setVisibility(View.GONE);
		}
	}

	private void silentDetectUsbMode() {
		// Switches the USB port role only when idle: carplay not connected and the state at 1000.
		if (!CarplayManager.getInstance().isCarplayConnected() && getConnectState() == 1000) {
			LogUtils.tagLog(TAG, "switch usb role to host");
			CarplayCmdSender.getInstance().switchUSBPortRole("", (byte) 1);
		}
	}

    /**
     * Makes the resume path reach onWindowFocusChanged(true) even when no real focus event
     * follows. Every focus change cancels it, so a real event wins.
     */
    private Runnable mWaitOnResumeRunnable = new Runnable() {
        @Override
        public void run() {
            mRenderManager.postOnUiThreadDirectly(new Runnable() {
                @Override
                public void run() {
                    onWindowFocusChanged(true);
                }
            });
        }
    };

    private boolean isOwnAudioFocus() {
        // True if any of seven audio track managers holds focus.
        return AutoAudioTrackManagerMusic.getInstance().isHasAudioFocus()
                        || AutoAudioTrackManagerAlt.getInstance().isHasAudioFocus()
                        || CarlifeAudioTrackManagerMusic.getInstance().isHasAudioFocus()
                        || AudioTrackManagerPhone.getInstance().isHasFocus()
                        || AudioTrackManagerMusic.getInstance().isHasAudioFocus()
                        || AudioTrackManagerSiri.getInstance().isHasAudioFocus()
                        || AudioTrackManagerAlt.getInstance().isHasFocus(); 
    }

    private void requestAudioFocusLogic() {
        // Takes and releases audio focus 10 ms apart, which blocks the calling thread for that
        // sleep. It runs when the OEM flag does not disable it, or when a setting forces it, and
        // never while one of the listed tracks already holds focus. For example, disabled=true
        // with need=false sends no request, while disabled=true with need=true still requests. It
        // needs settings to be set.
        final boolean disabled = SpeedPlayManager.getInstance().
                                    getSettings().isOEMDisableRequestAudioFocusOnForeground();
        boolean needRequest = !disabled
                    || SpeedPlayManager.getInstance().getSettings().isNeedRequestAudioFocusOnForeground();
        needRequest = needRequest && !isOwnAudioFocus();
        if (needRequest) {
            SpeedPlayAudioFocusManager.getInstance().requestAudioFocus();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            SpeedPlayAudioFocusManager.getInstance().abandonAudioFocus();
        }
    }

	public void onPause() {
		Log.d(TAG, "onPause");
        // Cancels the delayed focus call from onResume. For a connected airplay session it reports
        // focus loss at once.
        mWorkHandler.removeCallbacks(mWaitOnResumeRunnable);
		if (isConnected() && PHONE_MODE_AIRPLAY_WIRELESS.equals(getPhoneMode())) {
			onWindowFocusChanged(false);
		}
	}

	/**
	 * Releases the renderer before clearing the field, so a new renderer cannot replace one that
	 * was never released.
	 */
	private void onProjectionStop() {
        Log.d(TAG, "onProjectionStop 渲染结束");
        if (getProjectionRenderer() != null) {
        	getProjectionRenderer().release();
        	Log.d(TAG,"Mirror Projection stop,then clear render buffer");
        	setProjectionRenderer(null);
        }
	}

	/**
	 * Clears foreground and surface readiness directly, without the protocol background calls that
	 * onWindowFocusChanged(false) makes.
	 */
	public void onStop() {
		Log.d(TAG, "onStop");
		mWorkHandler.removeCallbacks(mWaitOnResumeRunnable);
		setForeground(false);
		setSurfaceReady(false);
	}

	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Releases only the renderer; the observers and message handler stay registered on the
		// singleton.
		if (SpeedPlayManager.getInstance().getProjectionRenderer() != null) {
			SpeedPlayManager.getInstance().getProjectionRenderer().release();
			SpeedPlayManager.getInstance().setProjectionRenderer(null);
		}
	}

	/**
	 * The single foreground switch, also called by mWaitOnResumeRunnable, onPause and
	 * setMpuCarBacking. On gain while connected with no ready surface, it forces the view to
	 * recreate its surface, after 1200 ms for two customer ids and at once for others. On gain
	 * while not connected it starts the airplay server. setForeground(true) and the USB role check
	 * then run. On loss it hides the view through mMainHandler for all but one customer, stops the
	 * airplay server if used, and sends the connected protocol to the background.
	 */
	public void onWindowFocusChanged(boolean isForeground) {
	    Log.d(TAG, "onWindowFocusChanged: " + isForeground);
		Log.d("window", "onWindowFocusChanged: " + isForeground);
        mWorkHandler.removeCallbacks(mWaitOnResumeRunnable);
		if (isForeground) {
			if (isConnected()) {
			    Log.d("window", "foreground,mSurfaceReady: " + mSurfaceReady);
			    setStageBackground2Foreground(true);
                if (!mSurfaceReady && getSurfaceView() != null) {
                    final String customerId = SolutionManager.getInstance().getCustomerId();
                    if ("lianju".equals(customerId)
                            || "xinchi".equals(customerId)) {
                        Log.d("window", "foreground,surface not ready,wait...");
                        mMainHandler.removeMessages(MainHandler.MSG_REBUILD_SURFACEVIEW);
                        mMainHandler.sendEmptyMessageDelayed(MainHandler.MSG_REBUILD_SURFACEVIEW, 1200);
                    } else {
                        Log.d("window", "foreground,surface not ready then reset.");
                        // Setting GONE then VISIBLE makes the SurfaceView destroy and recreate its
                        // surface, which drives surfaceCreated again.
                        getSurfaceView().setVisibility(View.GONE);
                        getSurfaceView().setVisibility(View.VISIBLE);
                    }
                }
            } else {
				AirPlayManager.getInstance().startSpeedPlayAirServer();
			}
			// Runs after the connection checks, so a pending projection or an automatic session
			// start happens only once the foreground flag is true.
			setForeground(true);
			silentDetectUsbMode();
		} else {
			{
				if (isConnected()) {
					if (mSurfaceReady && getSurfaceView() != null) {
						final String customerId = SolutionManager.getInstance().getCustomerId();
						if ("hengchangtong".equals(customerId)) {
						} else {
							Log.d("surface", "will set SurfaceView gone");
							mMainHandler.removeMessages(MainHandler.MSG_GONE_SURFACEVIEW);
							// Sent through mMainHandler, which runs on the main looper, so the
							// visibility change happens on the UI thread whatever thread reports
							// the focus loss.
							mMainHandler.sendEmptyMessage(MainHandler.MSG_GONE_SURFACEVIEW);
						}
					}
				}
			}
			if (AirPlayManager.getInstance().isUseAirPlay()) {
				AirPlayCmdSender.getInstance().stop_server();
			}
			setStageBackground2Foreground(false);

			if (isConnected()) {
				String phoneMode = SpeedPlayManager.getInstance().getPhoneMode();
				if (PHONE_MODE_CARLIFE_WIRELESS.equals(getPhoneMode()) || PHONE_MODE_CARLIFE_WIRED.equals(getPhoneMode())) {
					if (CarlifeManager.getInstance().isCarlifeConnected()) {
						CarlifeCmdSender.getInstance().gotoBackground();
					}
				} else if (PHONE_MODE_AIRPLAY_WIRELESS.equals(getPhoneMode())) {
					AirPlayCmdSender.getInstance().stop_server();
				} else if (PHONE_MODE_MIRRORLINK_WIRED.equals(phoneMode) || PHONE_MODE_MIRRORLINK_WIRELESS.equals(phoneMode)) {
					if (MirrorLinkManager.getInstance().isMirrorLinkConnected()) {
						MirrorLinkCmdSender.getInstance().gotoBackground();
					}
				} else if (PHONE_MODE_AUTO_WIRED.equals(phoneMode) || PHONE_MODE_AUTO_WIRELESS.equals(phoneMode)) {
					if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                       setPendingRefreshAndroidAutoVideo(true);
                       AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_get_video_focus();
					}
				} else {
                    Log.d("video", "goto bg before: " + CarplayManager.getInstance().isCarplayConnected());
					if (CarplayManager.getInstance().isCarplayConnected()) {
						CarplayCmdSender.getInstance().onUIExited();
					}
				}
			}
		}
	}

	public void gotoForeground() {
    }

	/**
	 * Turns message-center messages into state changes and tool callbacks. An exception anywhere
	 * in handleMessage is caught and dropped, so a throwing tool ends that message's fan-out for
	 * the tools after it.
	 */
	@SuppressLint("HandlerLeak")
    private class MsgMainActivityHandler extends MsgBaseHandler {

        /**
         * Only the ids added here reach handleMessage. A new case needs its id added too, and
         * 4532, which setConnectState dispatches, is not listed.
         */
        @Override
        public void careAbout() {
            addMsg(4500);
            addMsg(4501);
            addMsg(4308);
            addMsg(4306);
            addMsg(4314);
            addMsg(1000);
            addMsg(1001);
            addMsg(1002);
            addMsg(1011);
            addMsg(3010);
            addMsg(3011);

            addMsg(4521);
            addMsg(4522);
            addMsg(4524);
            
            addMsg(4312);
            addMsg(4313);

            addMsg(3012);
            addMsg(3013);
            addMsg(3014);
            
            addMsg(3015);
            addMsg(3016);

            addMsg(3017);
            addMsg(3018);

            addMsg(4523);

            addMsg(4525);
            addMsg(4526);
            addMsg(4527);
            addMsg(4528);
            addMsg(4529);
            addMsg(4530);

            addMsg(4531);
            addMsg(4533);
            addMsg(4534);
            addMsg(4535);
            addMsg(4538);
            addMsg(3019);
            addMsg(3020);
            addMsg(4539);
            addMsg(4540);
        }
        @Override
        public void handleMessage(Message msg) {
        	try {
				Log.d(TAG,"handleMessage get msg: " + msg.what);
             switch (msg.what) {
                 // Activation success also starts automatic linking after the tools are told.
                 case 4521: // product activated
                    for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                        tool.onProductActivatedSuccess();
                    }						
						startupAutomaticLink();
                     break;
                 case 4522: // product activation failed
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         tool.onProductActivatedFailure(msg.arg1);
                     }
                     break;
                 case 4524: // product activation undone
                    for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                        tool.onProductUndoActivatedAuth();
                    }
                     break;
                 // The connect timer stops once projection starts. Rendering begins now only in
                 // the foreground; otherwise the pending flag lets setForeground(true) or
                 // setSurfaceReady(true) start it later.
                 case 4500: // projection start
                     Log.d(TAG, "msg projection start: " + isForeground());
                     stopTimer();
                     if (isForeground()) {
						 Log.d(TAG, "msg projection startup: " + isForeground());
                     	startupProjection();
                     } else {
						Log.d(TAG, "msg projection wait: " + isForeground());
						setPendingProjection(true);
                     }
                     break;
                 // Clearing the pending flag keeps a later move to the foreground from starting
                 // rendering for a stopped session.
                 case 4501: // projection stop
                     {
						 setPendingProjection(false);
                         Log.d(TAG, "渲染结束");
                         if (getProjectionRenderer() != null) {
                              getProjectionRenderer().release();
                              Log.d(TAG,"Mirror Projection stop,then clear render buffer");
                              setProjectionRenderer(null);
                         }
                     }
                     break;
                 case 4314: // bluetooth mac changed, delayed connect
                     Log.d(TAG, "获取到蓝牙连接上的MAC地址  MSG_ACTION_BT_MAC_CHANGE_DELAY_CONNECT");
                     connect(msg);
                     break;
                 // For one customer id the connect is re-dispatched as 4314 after 5 s with the
                 // same arguments and obj. 4314 calls connect directly, so the delay applies only
                 // once.
                 case 4308: // bluetooth mac changed
                     {
					 boolean delayConnect = SolutionManager.getInstance().getCustomerId().equals("hengchangtong");
                     Log.d(TAG, "获取到蓝牙连接上的MAC地址 delayConnect=" + delayConnect);
					 if (delayConnect) {
					 	MsgHandlerCenter.dispatchMessageDelay(4314, msg.arg1, msg.arg2, msg.obj, 5000);
					 } else {
                        connect(msg);
					 }
                     }
                     break;
                 case 4306: // bluetooth connect status
                     // Any obj other than an Integer is ignored.
                     if (msg.obj instanceof Integer) {
                         Integer status = (Integer) msg.obj;
                         for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                             tool.onBluetoothConnectStatus(status);
                         }
                     }
                     break;
                 // Clears the device name, releases the renderer and hides the view. The timer is
                 // stopped only while still connecting, and then the state is set to 1000, which
                 // does nothing if it is already 1000.
                 case 1000: // disconnected
                     {
                         Log.d(TAG, "Mirror Disconnected");
                         setCarPlayDeviceName(null);
                         if (getProjectionRenderer() != null) {
                              getProjectionRenderer().release();
                             Log.d(TAG, "Mirror Disconnected,then clear render buffer");
                              setProjectionRenderer(null);
                         }
                         Log.d("surface", "surfaceview: " + getSurfaceView());
                         if (getSurfaceView() != null) {
                             getSurfaceView().setVisibility(View.GONE);
                         }
                         if (getConnectState() == 1001) {
                             stopTimer();
                         }
                         setConnectState(1000);

                     }
                     break;
                 // Repeated connecting messages are ignored, so the timeout counts from the first.
                 // Clearing the name first means a name received during this attempt counts as new
                 // and restarts the timer.
                 case 1001: // connecting
                     Log.d(TAG, "Mirror Connecting connectState=" + getConnectState());
                     if (getConnectState() != 1001) {
                         setCarPlayDeviceName(null);
                         setConnectState(1001);
                         stopTimer();
                         startTimer();
                     }
                     break;
                 // The timer is stopped only on the move from connecting; a 1002 in another state
                 // just updates the state.
                 case 1002: // connected
                     Log.d(TAG, "Mirror Connected");
                     if (getConnectState() == 1001) {
                         stopTimer();
                     }
                     setConnectState(1002);
                     if ("hengchangtong".equals(SolutionManager.getInstance().getCustomerId())) {
                         requestAudioFocusLogic();
                     }
                     break;
                     
                 // Force-stops by mode. Auto modes use the auto sender and mirrorlink its own
                 // sender. Carplay modes use carplay, with a USB role check first for wired
                 // carplay under one customer id. The state then returns to 1000; airplay, carlife
                 // and null modes only change state.
                 case 1011: // connect timeout
                     Log.d(TAG, "Mirror Connected FAIL TIMEOUT phoneMode=" + phoneMode);
                     stopTimer();
                     if (!PHONE_MODE_AUTO_WIRED.equals(phoneMode) && !PHONE_MODE_AUTO_WIRELESS.equals(phoneMode)) {
                         if (PHONE_MODE_MIRRORLINK_WIRED.equals(phoneMode) || PHONE_MODE_MIRRORLINK_WIRELESS.equals(phoneMode)) {
                             MirrorLinkCmdSender.getInstance().forceStop();
                         } else if (PHONE_MODE_CARPLAY_WIRED.equals(phoneMode) || PHONE_MODE_CARPLAY_WIRELESS.equals(phoneMode)) {
                             Log.d(TAG, "connect time out phoneMode=" + phoneMode + "  costome=" + SolutionManager.getInstance().getCustomerId());
                             if (PHONE_MODE_CARPLAY_WIRED.equals(phoneMode) && "hengchangtong".equals(SolutionManager.getInstance().getCustomerId())) {
                                 Log.d(TAG, "PHONE_MODE_CARPLAY_WIRED connect time out HENG_CHANG_TONG silentDetectUsbMode");
                                 silentDetectUsbMode();
                             }
                             CarplayCmdSender.getInstance().forceStopCarplay();
                         }
                     } else {
                         AndroidAutoCmdSender.getInstance().forceStop();
                     }
                     setConnectState(1000);
                     break;
                 case 3010: // voice record start
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         tool.onVoiceRecordStart();
                     }
                     break;
                 case 3011: // voice record stop
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         tool.onVoiceRecordStop();
                     }
                     break;            
                 // Sets the phone status property to 1 and tells the tools. For a list of customer
                 // ids, or for any mode other than auto_wired, it records the foreground state and
                 // opens the main activity when connected but in the background. For example,
                 // auto_wired with an unlisted customer opens nothing.
                 case 4312: // phone in call
                     {
                         MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.phonestatus", "1");
                         for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                             tool.onLinkPhoneInTheCall();
                         }
                         Log.d("phoneCall", "SpeedPlayManager phoneInCall");
                         final String customerId = SolutionManager.getInstance().getCustomerId();
                         final boolean skipListCustomer = "dingwei".equals(customerId)
                                     || "nwd".equals(customerId)
                                     || "sinuowei".equals(customerId)
                                     || "sinuowei_rk".equals(customerId)
                                     || "hengchangtong".equals(customerId)
                                     || "zhonghong".equals(customerId)
                                     || "zhonghong".equals(SolutionManager.getSubCustomer(GlobalTool.getInstance().getContext()));
                         final boolean doStart = skipListCustomer || !PHONE_MODE_AUTO_WIRED.equals(phoneMode);
                         if (doStart) {
                             Log.d("phoneCall", "SpeedPlayManager !isForeground：" + !isForeground());
                             Log.d("phoneCall", "SpeedPlayManager isConnected：" + isConnected());
                             setForegroundBeforePhone(isForeground());
                             if (!isForeground() && isConnected()) {
                                 startMainActivity("phone_in_call");
                             }
                         } else {
                             Log.d("phoneCall", "SpeedPlayManager not skip speedplay activity");
                         }
                     }
                     
                     break;
                 // Sets the phone status property to 0, then tells each tool about the hang-up.
                 case 4313: // phone hang up
                     Log.d("home", "MSG_ACTION_PHONE_HANGUP_THE_CALL");
                     Log.d("phoneCall", "SpeedPlayManager hangUpTheCall");
                     MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.phonestatus", "0");
                     if (isForeground() && isConnected()) {
                         isForegroundBeforePhone();
                     }                      
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         tool.onLinkPhoneHangupTheCall();
                     }

                     break;
                 case 3017: // alt voice start
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         tool.onAltVoiceState(1);
                     }
                     break;
                 case 3018: // alt voice stop
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         tool.onAltVoiceState(0);
                     }
                     break;
                                                   
                 // Acts only while connected. msg.obj names the module that holds audio focus,
                 // airplay is skipped, and the named protocol must itself be connected. 3013 and
                 // 3014 below follow the same rules.
                 case 3012: // request media pause
                     if (isConnected()) {
                         String audioFocus = (String)msg.obj;
                         if (!MODULE_AIRPLAY.equals(audioFocus)) {
                            if (MODULE_ANDROID_AUTO.equals(audioFocus)) {
                                 if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                                     AndroidAutoCmdSender.getInstance().requestAndroidAutoMediaPause();
                                 }
                            } else if (MODULE_CARPLAY.equals(audioFocus)){
                                 if (CarplayManager.getInstance().isCarplayConnected()) {
                                     CarplayCmdSender.getInstance().requestCarplayMediaPause();
                                 }
                            }
                         }                    
                     }
                     break;
                 case 3013: // request media play
                     if (isConnected()) {
                         String audioFocus = (String)msg.obj;
                         if (!MODULE_AIRPLAY.equals(audioFocus)) {
                            if (MODULE_ANDROID_AUTO.equals(audioFocus)) {
                                 if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                                     AndroidAutoCmdSender.getInstance().requestAndroidAutoMediaPlay();
                                 }
                            } else if (MODULE_CARPLAY.equals(audioFocus)){
                                 if (CarplayManager.getInstance().isCarplayConnected()) {
                                     CarplayCmdSender.getInstance().requestCarplayMediaPlay();
                                 }
                            }
                         }                    
                     }
                     break;
                 case 3014: // request media stop
                     if (isConnected()) {
                         String audioFocus = (String)msg.obj;
                         if (!MODULE_AIRPLAY.equals(audioFocus)) {
                            if (MODULE_ANDROID_AUTO.equals(audioFocus)) {
                                 if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                                     AndroidAutoCmdSender.getInstance().requestAndroidAutoMediaStop();
                                 }
                            } else if (MODULE_CARPLAY.equals(audioFocus)){
                                 if (CarplayManager.getInstance().isCarplayConnected()) {
                                     CarplayCmdSender.getInstance().requestCarplayMediaStop();
                                 }
                            }
                         }                    
                     }
                     break;
                     
                 case 3015: // music playing
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         tool.onMusicPlayState(1);
                     }
                     break;
                 case 3016: // music paused
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         tool.onMusicPlayState(0);
                     }
                     break; 
                     
                 case 4523: // iPhone plugged into OTG interface
                     {
                     // Boolean.parseBoolean gives true only for "true" in any case; null or any
                     // other string gives false.
                     boolean isUserConfirmOtg = Boolean.parseBoolean((String)msg.obj);
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         tool.onIPhonePluginOtgInterface(isUserConfirmOtg);
                     }
                     }
                     break;
                 case 4525: // request runtime permissions
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         // msg.obj must be a String array; a different type throws, and the outer
                         // catch drops the message.
                         tool.onRequestRuntimePermissions(msg.arg1, (String[])msg.obj);
                     }
                     break; 
                 case 4526: // request settings write
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         tool.onRequestSettingsWrite();
                     }
                     break;            
                 case 4527:
                     if (!isForeground()) {
                         stopTimer();
                     }
                     break;
                                 
                 case 4529: // hal layer error code changed
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         tool.onHalLayerErrorCodeChange();
                     }
                     break;
                 case 4530: // carplay device name
                     {
                     String deviceName = (String) msg.obj;
                     setCarPlayDeviceName(deviceName);
                     }
                     break;
                 case 4531: // airplay mirror size changed
                     // Runs on the UI thread and reads the airplay sizes when it runs, not when
                     // posted. If the renderer is gone by then, nothing changes.
                     mRenderManager.postOnUiThreadDirectly(new Runnable() {
                         @Override
                         public void run() {
                             if (mProjectionRenderer != null) {
                                 mProjectionRenderer.changeSurfaceViewSize(AirPlayManager.getInstance().getMirrorRect(),
                                         AirPlayManager.getInstance().getVideoSize(), 0, 0);
                             }
                         }
                     });
                     break;
                 // Tools are told first, with any failure swallowed. For a set of customer ids the
                 // playback service is then started, falling back to binding it if startService
                 // throws. Media play is requested if a controller exists.
                 case 4533: // headset register
                     {
					 try {
					 	for (ICoreMirrorTool tool : mCoreMirrorToolList) {
							tool.onRegisterHeadSet();
						}
					 } catch (Exception e) {
					 }
                     Log.d("HeadSet", "MSG_ACTION_SPEEDPLAY_HEADSET_REGISTER");
                     if ("dingwei".equals(SolutionManager.getInstance().getCustomerId())
                            || "xiaoqiang".equals(SolutionManager.getInstance().getCustomerId())
                             || "xinchi".equals(SolutionManager.getInstance().getCustomerId())
                             || "zhonghong".equals(SolutionManager.getInstance().getCustomerId())
                             || "guanghetong".equals(SolutionManager.getInstance().getCustomerId())
                     ) {
                         try {
                             Log.d("HeadSet", "startService");
                             mContext.startService(new Intent(mContext, MediaPlaybackService.class));
                         } catch (Exception e) {
                             try {
                                 Log.d("HeadSet", "bindService");
                                 mContext.bindService(new Intent(mContext, MediaPlaybackService.class), null, Context.BIND_AUTO_CREATE);
                             } catch (Exception e1) {
                             }
                         }
                         final MediaButtonManager.PlaybackController controller = MediaButtonManager.getInstance().getPlaybackController();
                         if (controller != null) {
                             controller.requestMediaPlay();
                         }
                     }
                     }
                     break;
                 case 4534: // headset unregister
                     {
                     try {
                         for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                             tool.onUnregisterHeadSet();
                         }
                     } catch (Exception e) {
                     }
                     Log.d("HeadSet", "MSG_ACTION_SPEEDPLAY_HEADSET_UNREGISTER");
                     // Only two of the customer ids from the register case ask for a media stop
                     // here.
                     if ("dingwei".equals(SolutionManager.getInstance().getCustomerId())
                            || "xiaoqiang".equals(SolutionManager.getInstance().getCustomerId())) {
                         final MediaButtonManager.PlaybackController controller = MediaButtonManager.getInstance().getPlaybackController();
                         if (controller != null) {
                             controller.requestMediaStop();
                         }
                     }
                     }
                     break;
                 case 4535: // oem otg control
                     {
                     // arg1 carries the new OTG state to each tool.
                     final int newState = msg.arg1;
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         tool.onRequestOemOtgControl(newState);
                     }
                     }
                     break;
                 case 4538: // phone bluetooth address
                     {
                     // msg.obj is the phone's Bluetooth address; the name argument is passed as
                     // null.
                     String phoneAddr = (String) msg.obj;
                     Log.d(TAG, "phoneAddr: " + phoneAddr);
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         tool.onRequestPairedBluetooth(null, phoneAddr);
                     }
                     }
                     break;
                 case 3019: // ring start
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         tool.onCarPlayRingStart();
                     }
                     break;
                 case 3020: // ring stop
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         tool.onCarPlayRingStop();
                     }
                     break;
                 case 4539: // network available
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         tool.onNetworkAvailable();
                     }
                     break;
                 case 4540: // network unavailable
                     for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                         tool.onNetworkUnavailable();
                     }
                     break;
                 default:
                     break;
             }
			} catch (Exception e) {
			}
        }
	}

	private MsgMainActivityHandler mMainActivityHandler;


	/**
	 * Handles a Bluetooth MAC change. A String obj selects the auto path, and no String selects
	 * the carplay link first, then the auto link. Each path needs the function enabled by OEM
	 * settings, activation, and EasyConnectManager reporting isEasyDisconnected. The auto path
	 * also needs the foreground, or else the allowed-on-Bluetooth setting with no wired Android
	 * phone inserted. The Bluetooth paths need the allowed setting or the foreground.
	 */
	private void connect(Message msg) {
		if (msg.arg1 != 1500) { // only retry once
			wirelessRetry = true;
		}
         if (msg.obj != null && (msg.obj instanceof String)) {
             String mode = (String)msg.obj;
             Log.d(TAG, "the mode is auto: " + mode);
             if (!getSettings().isOEMDisableAndroidAutoFunction()
                     && ProductManager.getInstance().isWiredAutoActivated()) {
                 final boolean isForegroundActivity = SpeedPlayManager.getInstance().isForeground();
                 final boolean isAllowed = getInstance().getSettings().isOEMAllowedStartApkOnBluetoothConnected();
                 final boolean isEasyDisconnected = EasyConnectManager.getInstance().isEasyDisconnected();
                 // Grouping example: foreground=false, allowed=true, phone inserted=false and easy
                 // disconnected=true starts a session; the same with a phone inserted does not.
                 if ((isForegroundActivity || isAllowed && !AndroidAutoManager.getInstance().isAndroidPhoneInsert()) && isEasyDisconnected) {
                     AndroidAutoManager.getInstance().startupWirelessAndroidAutoSession();
                 }
             }
         } else {
            Log.d(TAG, "CarplayManager MSG_ACTION_BT_MAC_CHANGE,condition,bt connected: " + BTProxyManager.getInstance().isCarPlayBluetoothConnected());
            Log.d(TAG, "CarplayManager MSG_ACTION_BT_MAC_CHANGE,condition,oem disable: " + !getSettings().isOEMDisableCarplayFunction());
            Log.d(TAG, "CarplayManager MSG_ACTION_BT_MAC_CHANGE,condition,activated: " + ProductManager.getInstance().isWirelessCarplayActivated());
            Log.d(TAG, "-=-=-=-=-=-=-=-=-=-=-=-");
            Log.d(TAG, "AndroidAutoManager MSG_ACTION_BT_MAC_CHANGE,condition,bt connected: " + BTProxyManager.getInstance().isAndroidAutoBluetoothConnected());
            Log.d(TAG, "AndroidAutoManager MSG_ACTION_BT_MAC_CHANGE,condition,oem disable: " + !getSettings().isOEMDisableAndroidAutoFunction());
            Log.d(TAG, "AndroidAutoManager MSG_ACTION_BT_MAC_CHANGE,condition,activated: " + ProductManager.getInstance().isWiredAutoActivated());

            Log.d(TAG, "MSG_ACTION_BT_MAC_CHANGE,condition,allowed: " + getSettings().isOEMAllowedStartApkOnBluetoothConnected());
            boolean isForegroundActivity = SpeedPlayManager.getInstance().isForeground();
            Log.d(TAG, "MSG_ACTION_BT_MAC_CHANGE,condition,isForeground(): " + isForegroundActivity);

             boolean isAllowed = getInstance().getSettings().isOEMAllowedStartApkOnBluetoothConnected();
             Log.d(TAG, "MSG_ACTION_BT_MAC_CHANGE,condition,isAllowed: " + isAllowed);
             boolean isEasyDisconnected = EasyConnectManager.getInstance().isEasyDisconnected();
             Log.d(TAG, "MSG_ACTION_BT_MAC_CHANGE,condition,isEasyDisconnected: " + isEasyDisconnected);
             if (BTProxyManager.getInstance().isCarPlayBluetoothConnected()) {
                 if (!getSettings().isOEMDisableCarplayFunction()
                                && ProductManager.getInstance().isWirelessCarplayActivated()) {
                     if (isAllowed || isForegroundActivity) {
                         if (isEasyDisconnected) {
                            Log.d(TAG, "CarplayManager获取到蓝牙连接上的MAC地址,443");
                            CarplayManager.getInstance().startupWirelessCarplaySession();
                         }
                     }
                }
             } else if (BTProxyManager.getInstance().isAndroidAutoBluetoothConnected()) {
                 if (!getSettings().isOEMDisableAndroidAutoFunction()
                                && ProductManager.getInstance().isWiredAutoActivated()) {
                     if (isAllowed || isForegroundActivity) {
                         if (isEasyDisconnected) {
                            Log.d(TAG, "AndroidAutoManager获取到蓝牙连接上的MAC地址,443");
                            AndroidAutoManager.getInstance().startupWirelessAndroidAutoSession();
                         }
                     }
                 }
             }          
         }
	}

	/**
	 * Stores the flag and mirrors it to a system property as "1" or "0". On true, a pending
	 * projection starts first. Otherwise, if connected but not mirroring, the protocol is asked to
	 * send video again. If not connected, an idle, initialized auto manager requests reswitch_aoa
	 * on non-reverse products, and the work thread picks one session to start. False does nothing
	 * more here.
	 */
	private void setForeground(boolean value) {
		foreground = value;
		Log.d("wifi", "setForeground: " + foreground);
		MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.ui.foreground", foreground ? "1" : "0");
		if (value) {
		    if (isPendingProjection()) {
                startupProjection();
            } else {
                if (isConnected() && !isMirroring()) {
                    requestTransmitMirror();
                } else if (!isConnected()) {
                    if (AndroidAutoManager.getInstance().isInitialized() && getConnectState() == 1000) {
                    	final boolean isSdReverse = FileUtil.isReverseProductExceptNoAA();
						if (!isSdReverse) {
                            AndroidAutoCmdSender.getInstance().sd_auto_interface_reswitch_aoa();
						}
					}
					Log.d("wifi", "setForeground: !isConnected");
                    // The session matching the stored phoneMode and its transport wins: USB for
                    // wired modes, Bluetooth for wireless ones. Otherwise wired carplay, wired
                    // auto, wireless auto and wireless carplay are tried in that order. Each needs
                    // its OEM flag off and activation. Most wireless branches request an RFCOMM
                    // open instead when the adapter SDK is in use and RFCOMM is closed. For
                    // example, a null mode with an iPhone on USB and auto Bluetooth linked starts
                    // wired carplay.
                    mWorkHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        boolean isAndroidPhonePlugin = UsbMuxdConnect.getInstance().isAndroidPhonePlugin();
                        // Uses | rather than ||, so both detection calls always run.
                        final boolean androidUsbPlugin = isAndroidPhonePlugin | AndroidAutoManager.getInstance().isAndroidPhoneInsert();
                        final boolean iphoneUsbPlugin = UsbMuxdConnect.getInstance().scanIphoneDevices();
                        final boolean isAndroidAutoBluetoothConnect = BTProxyManager.getInstance().isAndroidAutoBluetoothConnected();
                        final boolean isCarplayBluetoothConnect = BTProxyManager.getInstance().isCarPlayBluetoothConnected();
							Log.d("wifi", "setForeground: !isConnected mWorkHandler phoneMode=" + phoneMode + "  androidUsbPlugin=" + androidUsbPlugin + "  iphoneUsbPlugin=" + iphoneUsbPlugin + "  isAndroidAutoBluetoothConnected=" + isAndroidAutoBluetoothConnect + "  isCarplayBluetoothConnect=" + isCarplayBluetoothConnect);
                        if (PHONE_MODE_AUTO_WIRED.equals(phoneMode) && androidUsbPlugin) {
                            if (!getSettings().isOEMDisableAndroidAutoFunction()
                                    && ProductManager.getInstance().isWiredAutoActivated()) {
								AndroidAutoManager.getInstance().startupAndroidAutoSession();
                            }
                        } else if (PHONE_MODE_AUTO_WIRELESS.equals(phoneMode) && isAndroidAutoBluetoothConnect) {
                            if (!getSettings().isOEMDisableAndroidAutoFunction()
                                    && ProductManager.getInstance().isWiredAutoActivated()) {
								AndroidAutoManager.getInstance().startupWirelessAndroidAutoSession();
                            }
                        } else if (PHONE_MODE_CARPLAY_WIRED.equals(phoneMode) && iphoneUsbPlugin) {
                            if (!getSettings().isOEMDisableCarplayFunction()
                                    && !getSettings().isOEMDisableWiredCarplayFunction()
                                    && ProductManager.getInstance().isWiredCarplayActivated()) {
								CarplayManager.getInstance().startupWiredCarplaySession();
                            }
                        } else if (PHONE_MODE_CARPLAY_WIRELESS.equals(phoneMode) && isCarplayBluetoothConnect) {
                            if (!getSettings().isOEMDisableCarplayFunction()
                                    && ProductManager.getInstance().isWirelessCarplayActivated()) {
                                boolean isUseAdapterBtSdk = MirrorSDKInitializer.getInstance().getMirrorInitParams() != null ? MirrorSDKInitializer.getInstance().getMirrorInitParams().isUseAdapterBluetoothSdk() : false;
                                boolean isRfcommOpened = AdapterBluetoothManager.getInstance().isRfcommOpened();
                                Log.d(TAG, "PHONE_MODE_CARPLAY_WIRELESS isUseAdapterBtSdk=" + isUseAdapterBtSdk + "  isRfcommOpened=" + isRfcommOpened);
                                if (isUseAdapterBtSdk && !isRfcommOpened) {
                                    AdapterBluetoothManager.getInstance().requestOpenRfcomm();
                                } else {
									CarplayManager.getInstance().startupWirelessCarplaySession();
                                }
                            }
                        } else if (iphoneUsbPlugin
                                && !getSettings().isOEMDisableCarplayFunction()
                                && !getSettings().isOEMDisableWiredCarplayFunction()
                                && ProductManager.getInstance().isWiredCarplayActivated()) {
							CarplayManager.getInstance().startupWiredCarplaySession();
                        } else if (androidUsbPlugin
                                && !getSettings().isOEMDisableAndroidAutoFunction()
                                && ProductManager.getInstance().isWiredAutoActivated()) {
							if (AndroidAutoManager.getInstance().isAndroidPhoneInsert()) {
								AndroidAutoManager.getInstance().startupAndroidAutoSession();
							}
                        } else if (isAndroidAutoBluetoothConnect
                                && !getSettings().isOEMDisableAndroidAutoFunction()
                                && ProductManager.getInstance().isWiredAutoActivated()) {
                            boolean isUseAdapterBtSdk = MirrorSDKInitializer.getInstance().getMirrorInitParams() != null ? MirrorSDKInitializer.getInstance().getMirrorInitParams().isUseAdapterBluetoothSdk() : false;
                            boolean isRfcommOpened = AdapterBluetoothManager.getInstance().isRfcommOpened();
                            Log.d(TAG, "wireless auto isUseAdapterBtSdk=" + isUseAdapterBtSdk + "  isRfcommOpened=" + isRfcommOpened);
                            if (isUseAdapterBtSdk && !isRfcommOpened) {
                                AdapterBluetoothManager.getInstance().requestOpenRfcomm();
                            } else {
								AndroidAutoManager.getInstance().startupWirelessAndroidAutoSession();
                            }
                        } else if (isCarplayBluetoothConnect
                                && !getSettings().isOEMDisableCarplayFunction()
                                && ProductManager.getInstance().isWirelessCarplayActivated()) {
                            boolean isUseAdapterBtSdk = MirrorSDKInitializer.getInstance().getMirrorInitParams() != null ? MirrorSDKInitializer.getInstance().getMirrorInitParams().isUseAdapterBluetoothSdk() : false;
                            boolean isRfcommOpened = AdapterBluetoothManager.getInstance().isRfcommOpened();
                            Log.d(TAG, "wireless carplay isUseAdapterBtSdk=" + isUseAdapterBtSdk + "  isRfcommOpened=" + isRfcommOpened);
                            if (isUseAdapterBtSdk && !isRfcommOpened) {
                                AdapterBluetoothManager.getInstance().requestOpenRfcomm();
                            } else {
								CarplayManager.getInstance().startupWirelessCarplaySession();
                            }
                        } else {
                            Log.d(TAG, "-=-setForeground=-=-=-=-=none connect type-=-=-=-=-=-=-");
                        }
                        }
                    });
                }
            }
		}
	}

	/**
	 * Records launchMode first, even if nothing opens, so setMpuCarBacking can replay it. It
	 * returns while reversing for the customer barred from opening, and when already in the
	 * foreground. Up to API 28 it starts the main activity by class name in a new task with
	 * launchMode as an extra, and a failure there is only logged. On later versions it writes
	 * launchMode to a system property and asks the native carplay requester to open the activity.
	 */
	@SuppressLint("NewApi")
	public void startMainActivity(String launchMode) {
		 setLaunchMode(launchMode);
		 if (isMpuCarBacking() && isNotAllowedOpenWhileReverse()) {
            return;
       }
		if (isForeground()) {
			Log.d(TAG, "current is in SpeedPlay activity!!!!!");
			return;
		}
		StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        for (int i = 0; i < stackTraceElements.length; i++) {
            StackTraceElement ste = stackTraceElements[i];
			Log.d("open", "" + i + "--" + ste.getFileName() + ",line:" + ste.getLineNumber() + "-" + ste.getClassName() + "." + ste.getMethodName());
        }
        final boolean isBeforeAndroid10 = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
        if (isBeforeAndroid10) {
            try {
                Log.d(TAG, "open MainActivity,launchMode: " + launchMode);
                Log.d("open", "open MainActivity,launchMode: " + launchMode);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(mContext.getPackageName());
                intent.setClassName(mContext.getPackageName(), "com.quatetec.speedplay.ui.MainActivity");
                intent.putExtra("launchMode", launchMode);
                mContext.startActivity(intent);
                Log.d(TAG, "open MainActivity,launchMode: " + launchMode + " " + "success");
                Log.d("open", "open MainActivity,launchMode: " + launchMode + " " + "success");
            } catch (Exception e) {
                Log.d(TAG, "open MainActivity,launchMode: " + launchMode + " " + "failed: " + e.getMessage());
            }
        } else {
            Log.d(TAG, "open android10 MainActivity,launchMode: " + launchMode);
            Log.d("open", "open android10 MainActivity,launchMode: " + launchMode);
            MirrorSystemProperties.setSystemProperty("sys.speedplay.launchmode", launchMode);
            CarplayManager.getInstance().getCarplayRequester().startMainActivityNative(launchMode);
            Log.d("open", "open android10 MainActivity,launchMode: " + launchMode + " " + "success");
        }
	}

	public SurfaceView getSurfaceView() {
		return mSurfaceView;
	}

	public void setSurfaceView(SurfaceView surfaceView) {
		this.mSurfaceView = surfaceView;
	}

	public boolean isPendingProjection() {
		// Logs every read; it is called from several state transitions.
		LogUtils.tagLog(TAG, "waiting projection: " + pendingProjection);
		return pendingProjection;
	}

	private void setPendingProjection(boolean pendingProjection) {
		this.pendingProjection = pendingProjection;
		Log.d("cache", "setPendingProjection: " + pendingProjection);
	}

	/**
	 * Volatile because handler threads and the UI thread read it. It changes only through
	 * setForeground.
	 */
	private volatile boolean foreground = false;

	private boolean carplayCodecInitSuccess;

	public boolean isForeground() {
		return foreground;
	}

	private LoopMfiRunnable mLoopMfiRunnable = new LoopMfiRunnable();

	public SpeedPlayProductList getSpeedPlayProductList() {
		// Returns null for empty or unparsable JSON. Needs settings set, otherwise it throws.
		final String productList = settings.getSpeedPlayPersistProductConfig();
		LogUtils.tagLog(TAG, "SpeedPlay productList: " + productList);
		if (TextUtils.isEmpty(productList)) {
			return null;
		}
		try {
			return gson.fromJson(productList, SpeedPlayProductList.class);
		} catch (Exception e) {
			return null;
		}
	}

	public TerminalProductList getTerminalProductList() {
		final String productList = settings.getTerminalPersistProductConfig();
		LogUtils.tagLog(TAG, "Terminal productList: " + productList);
		if (TextUtils.isEmpty(productList)) {
			return null;
		}
		try {
			return gson.fromJson(productList, TerminalProductList.class);
		} catch (Exception e) {
			return null;
		}
	}

	private void startLoopMfiUuid() {
		// keepRun is set before posting. The runnable then loops on the work thread, holding it
		// and delaying every other mWorkHandler task, until setMfiUuid receives a non-empty uuid
		// and calls stopLoopMfiUuid.
		mLoopMfiRunnable.setKeepRun(true);
		mWorkHandler.removeCallbacks(mLoopMfiRunnable);
		mWorkHandler.postDelayed(mLoopMfiRunnable, 20);
	}

	private void stopLoopMfiUuid() {
		// removeCallbacks only drops a run not yet started; clearing keepRun is what ends a loop
		// already running.
		mLoopMfiRunnable.setKeepRun(false);
		mWorkHandler.removeCallbacks(mLoopMfiRunnable);
	}

	/**
	 * Checks a license against a given device id. It uses the stored identify string, else the
	 * persisted file, decrypts it, splits it on ':' into code, device id, type, license id and
	 * signature, and verifies the signature over the first four fields joined by ':'. For example,
	 * "P:D:T:L:S" verifies S over "P:D:T:L". Fewer than five fields, a null id, a mismatch or an
	 * unauthorized easy service all give false. Nothing is stored.
	 */
	public boolean isProductActivated(String currentDeviceId) {
		Log.d("auth", "isProductActivated,compare currentDeviceId: " + currentDeviceId);
		try {
			String activeProduct = settings.getAchievedIdentify();
			if (TextUtils.isEmpty(activeProduct)) {
				String persistLicense = readPersistLicense();
				Log.d("auth", "persistLicense: " + (TextUtils.isEmpty(persistLicense) ? "none" : "present"));
				if (!TextUtils.isEmpty(persistLicense)) {
					activeProduct = persistLicense;
				}
			}

			if (TextUtils.isEmpty(activeProduct)) {
				throw new IllegalArgumentException("车机上无MFI离线授权信息");
			}

			String data = RsaUtils.decrypt(activeProduct);

			String[] split = data.split(":");
			String productCode = split[0];
			String licenseDeviceId = split[1];
			String productType = split[2];
			String licenseId = split[3];
			String sign = split[4];
			String row = productCode + ":" + licenseDeviceId + ":" + productType + ":" + licenseId;

			boolean verify = RsaUtils.verify(row, sign);

			if (verify == false) {
				Log.d("auth", "验证签名错误，无效的激活文件");
				throw new IllegalArgumentException("验证签名错误，无效的激活文件");
			}

			if (!currentDeviceId.equals(licenseDeviceId)) {
				throw new IllegalArgumentException("车机mfi uuid设备码与授权的设备id不一致");
			}

			if (EasyConnectManager.getInstance().isUseEasyServiceJar() == true && EasyServiceManager.getInstance().isEasyServiceUnauth()) {
					return false;
			}
			Log.d("auth", "有效授权 ->设备ID:" + licenseDeviceId + " productType: " + productType);
		} catch (Exception e) {
			Log.d("auth", "授权失败 ->:" + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Checks against getMfiUuid, and an empty uuid starts the uuid poll. With no uuid yet, the
	 * device id comparison fails, so it returns false until setMfiUuid delivers one. On success it
	 * records the product type, and a license taken from the file is copied into settings. When
	 * the easy service jar is in use, the result also requires that service to be authorized.
	 */
	public boolean isProductActivated() {
		Log.d("auth", "isProductActivated,currentDeviceId: " + getMfiUuid());

		if (TextUtils.isEmpty(getMfiUuid())) {
			startLoopMfiUuid();
		}

		boolean isFromFilePersist = false;
		try {
			String activeProduct = settings.getAchievedIdentify();
			Log.d("TraceForce", "achievedIdentify: " + (TextUtils.isEmpty(activeProduct) ? "none" : "present"));

			if (TextUtils.isEmpty(activeProduct)) {
				String persistLicense = readPersistLicense();
				Log.d("auth", "persistLicense: " + (TextUtils.isEmpty(persistLicense) ? "none" : "present"));
				Log.d("TraceForce", "persistLicense: " + (TextUtils.isEmpty(persistLicense) ? "none" : "present"));
				if (!TextUtils.isEmpty(persistLicense)) {
					activeProduct = persistLicense;
					isFromFilePersist = true;
				}
			}

			if (TextUtils.isEmpty(activeProduct)) {
				throw new IllegalArgumentException("车机上无MFI离线授权信息");
			}

			String data = RsaUtils.decrypt(activeProduct);

			String[] split = data.split(":");
			String productCode = split[0];
			String licenseDeviceId = split[1];
			String productType = split[2];
			String licenseId = split[3];
			String sign = split[4];
			String row = productCode + ":" + licenseDeviceId + ":" + productType + ":" + licenseId;

			boolean verify = RsaUtils.verify(row, sign);

			if (verify == false) {
				Log.d("auth", "验证签名错误，无效的激活文件");
				throw new IllegalArgumentException("验证签名错误，无效的激活文件");
			}

			Log.d("auth", "licenseDeviceId=" + licenseDeviceId + "  currentDeviceId=" + SpeedPlayManager.getInstance().getMfiUuid());
			if (!licenseDeviceId.equals(SpeedPlayManager.getInstance().getMfiUuid())) {
				Log.d("auth", "验证签名错误，设备ID不一致");
				throw new IllegalArgumentException("验证签名错误，设备ID不一致");
			}

			final String mfiUuid = SpeedPlayManager.getInstance().getMfiUuid();
			if (TextUtils.isEmpty(mfiUuid)) {
				throw new IllegalArgumentException("未获取到车机mfi uuid设备码");
			}


			if (!mfiUuid.equals(licenseDeviceId)) {
				throw new IllegalArgumentException("车机mfi uuid设备码与授权的设备id不一致");
			}

			Log.d("auth", "有效授权 ->设备ID:" + licenseDeviceId + " productType: " + productType);
			setActivatedProductCode(productType);
			if (isFromFilePersist) {
				// Writing the file license into settings lets later checks find it there without
				// reading the file.
				settings.getEditor().putString("###$aa%$$8###", activeProduct).commit();
			}
			return EasyConnectManager.getInstance().isUseEasyServiceJar() == true ? !EasyServiceManager.getInstance().isEasyServiceUnauth() : true;

		} catch (Exception e) {
			Log.d("auth", "授权失败 ->:" + e.getMessage());
			return false;
		}
	}

	/**
	 * 获取 MFI UUID
	 */
	private class LoopMfiRunnable implements Runnable {
		/**
		 * Each pass waits 200 ms, then probes the sd carplay process, where 0 means it is running.
		 * When it runs, error code 2 is cleared and the monitor is checked, then the uuid is
		 * requested. The returned int is only logged; the loop ends only once setMfiUuid receives
		 * a non-empty value.
		 */
		private volatile boolean keepRun = true;

		@Override
		public void run() {
			while (isKeepRun()) {
				try {
					Thread.sleep(200);
				} catch (Exception e) {

				}

				int ret = CarplayCmdSender.getInstance().checkSdCarplay();
				Log.d("auth", "checkSdCarplay: " + ret);
				if (ret == 0) {
					if (CarplayManager.getInstance().getCarplayErrorCode() == 2) {
						CarplayManager.getInstance().setCarplayErrorCode(0);
						ret = CarplayCmdSender.getInstance().checkSdCarplayMonitor();
						Log.d("auth", "monitor: " + ret);
					}
					int uuid = CarplayCmdSender.getInstance().getMfiUuid();
					Log.d("auth", "getMfiUuid: " + uuid);
				} else {
					Log.d("auth", "sd_carplay is not running");
				}
			}
		}

		public boolean isKeepRun() {
			return keepRun;
		}

		public void setKeepRun(boolean keepRun) {
			this.keepRun = keepRun;
		}
	}

	/**
	 * On the work thread, resolves the license directory: a hidden directory on external storage,
	 * or an alternate data directory when one sub-customer matches and that partition's lost+found
	 * exists. It creates the directory if missing and then deletes speedplay.license.
	 * savePersistLicense and readPersistLicense repeat this resolution, and all three must stay
	 * identical or a saved license will not be found.
	 */
	public void deletePersistLicense() {
		mWorkHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.d("TraceForce", "delete persist " + 2304);
				final File sdcard = Environment.getExternalStorageDirectory();

				String activeLicenseFileDirPath = sdcard.getPath() + "/.twhide";

				final String subCustomer = SolutionManager.getSubCustomer(mContext);
				if ("zhonghong".equals(subCustomer)) {
					final File avmDataPathFile = new File("/zh_data/lost+found");
					Log.d(TAG, "SpeedPlayManager deletePersistLicense zh70816 project mActiveLicenseFileParentFile=" + "/zh_data/lost+found" + " exist=" + avmDataPathFile.exists());
					if (avmDataPathFile.exists()) {
						activeLicenseFileDirPath = "/zh_data/.twhide";
					}
				}

				File activeLicenseFileDir = new File(activeLicenseFileDirPath);
				if (!activeLicenseFileDir.exists()) {
					activeLicenseFileDir.mkdirs();
				}

				final File licenseFile = new File(activeLicenseFileDir, "speedplay.license");
				Log.d("TraceForce", "delete persist " + 2310 + " exists: " + licenseFile.exists());
				try {
					licenseFile.delete();
					Log.d("TraceForce", "delete persist success");
				} catch (Exception e) {
					Log.d("TraceForce", "delete persist fail: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Returns true at once, while the write happens later on the work thread, so a
	 * readPersistLicense right after may still see the old file. Any existing file is deleted
	 * first, and an empty or null license leaves no file, so it also serves as a delete. Write
	 * errors are only printed, and a sync command follows every attempt.
	 */
	public boolean savePersistLicense(final String license) {
		mWorkHandler.post(new Runnable() {
			@Override
			public void run() {
				final File sdcard = Environment.getExternalStorageDirectory();

				String activeLicenseFileDirPath = sdcard.getPath() + "/.twhide";
				final String subCustomer = SolutionManager.getSubCustomer(mContext);
				if ("zhonghong".equals(subCustomer)) {
					final File avmDataPathFile = new File("/zh_data/lost+found");
					Log.d(TAG, "SpeedPlayManager savePersistLicense zh70816 project mActiveLicenseFileParentFile=" + "/zh_data/lost+found" + " exist=" + avmDataPathFile.exists());
					if (avmDataPathFile.exists()) {
						activeLicenseFileDirPath = "/zh_data/.twhide";
					}
				}
				File activeLicenseFileDir = new File(activeLicenseFileDirPath);
				if (!activeLicenseFileDir.exists()) {
					activeLicenseFileDir.mkdirs();
				}

				final File licenseFile = new File(activeLicenseFileDir, "speedplay.license");
				if (licenseFile.exists()) {
					licenseFile.delete();
				}

				if (TextUtils.isEmpty(license)) {
					return;
				}

				try {
					licenseFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				FileWriter fileWriter = null;
				try {
					fileWriter = new FileWriter(licenseFile);
					fileWriter.write(license);
					fileWriter.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					if(fileWriter != null){
						try {
							fileWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						Log.d(TAG, "SpeedPlayManager savePersistLicense sync");
                        Runtime.getRuntime().exec("sync");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
				}
			}
		});
		return true;
	}

	/**
	 * Runs on the calling thread and returns only the first line of the file. It returns "" when
	 * the directory or file is missing or reading fails, and it does not create the directory.
	 */
	public String readPersistLicense() {
		final File sdcard = Environment.getExternalStorageDirectory();

		String activeLicenseFileDirPath = sdcard.getPath() + "/.twhide";

		final String subCustomer = SolutionManager.getSubCustomer(mContext);
		if ("zhonghong".equals(subCustomer)) {
			final File avmDataPathFile = new File("/zh_data/lost+found");
			Log.d(TAG, "SpeedPlayManager readPersistLicense zh70816 project mActiveLicenseFileParentFile=" + "/zh_data/lost+found" + " exist=" + avmDataPathFile.exists());
			if (avmDataPathFile.exists()) {
				activeLicenseFileDirPath = "/zh_data/.twhide";
			}
		}
		File activeLicenseFileDir = new File(activeLicenseFileDirPath);
		if (!activeLicenseFileDir.exists()) {
			return "";
		}

		final File file = new File(activeLicenseFileDir, "speedplay.license");
		if (file.exists()) {
			BufferedReader bufferedReader = null;
			FileReader fileReader = null;
			try {
				fileReader = new FileReader(file);
				bufferedReader = new BufferedReader(fileReader);
				String license = bufferedReader.readLine();
				Log.d("license", "persist license: " + (TextUtils.isEmpty(license) ? "none" : "present"));

				return license;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
			    if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileReader != null) {
				    try {
                        fileReader.close();
                    } catch (IOException e) {
						e.printStackTrace();
					}
                }
			}
		}
		return "";
	}

	/**
	 * Consults only the settings copy, never the file. It returns "none" when that copy is absent,
	 * fails verification or does not match the uuid. Otherwise it returns the product code, or a
	 * fixed fallback string when that field is empty, as in ":D:T:L:S". It also records the
	 * product type.
	 */
	public String getProductActivatedCode() {
		try {
			String activeProduct = settings.getAchievedIdentify();
			if (!TextUtils.isEmpty(activeProduct)) {
				String data = RsaUtils.decrypt(activeProduct);

				String[] split = data.split(":");
				String productCode = split[0];
				String licenseDeviceId = split[1];
				String productType = split[2];
				String licenseId = split[3];
				String sign = split[4];
				String row = productCode + ":" + licenseDeviceId + ":" + productType + ":" + licenseId;

				boolean verify = RsaUtils.verify(row, sign);

				if (verify == false) {
					Log.d("auth", "验证签名错误，无效的激活文件");
					throw new IllegalArgumentException("验证签名错误，无效的激活文件");
				}

				if (!licenseDeviceId.equals(SpeedPlayManager.getInstance().getMfiUuid())) {
					Log.d("auth", "验证签名错误，设备ID不一致");
					throw new IllegalArgumentException("验证签名错误，设备ID不一致");
				}

				final String mfiUuid = SpeedPlayManager.getInstance().getMfiUuid();
				if (TextUtils.isEmpty(mfiUuid)) {
					throw new IllegalArgumentException("未获取到车机mfi uuid设备码");
				}


				if (!mfiUuid.equals(licenseDeviceId)) {
					throw new IllegalArgumentException("车机mfi uuid设备码与授权的设备id不一致");
				}

				Log.d("auth", "有效授权 ->设备ID:" + licenseDeviceId + " productType" + productType);
				setActivatedProductCode(productType);
				return TextUtils.isEmpty(productCode) ? "FJIJKI" : productCode;
			} else {
				return "none";
			}
		} catch (Exception e) {
			return "none";
		}
	}

	public String getProductActivatedCombo() {
		return settings.getProductActivatedCombo();
	}

	public boolean isProductTypeSupport(String productType) {
		return SpeedPlayActiveManager.getInstance().isProductTypeSupport(productType);
	}

	/***
	 * 获取当前软件唯一id标识
	 *
	 * @return
	 */
	public String getActivatedProductCode() {
		return activatedProductCode;
	}

	public void setActivatedProductCode(String activatedProductCode) {
		// Needs settings set, since the code is also written through it.
		this.activatedProductCode = activatedProductCode;
		settings.saveProductCode2SystemProperty(activatedProductCode);
	}

	/**
	 * 退到后台并退出投屏
	 */
	public void gotoBackgroundAndStop() {
		// Force-stops the connected protocol for the current mode. Every mode other than auto and
		// mirrorlink goes to the carplay branch, which acts only if carplay is connected.
		final boolean isConnect = isConnected();
		Log.d("exitTest", "exitApp2 isConnect=" + isConnect);
		if (isConnect) {
			if (PHONE_MODE_AUTO_WIRED.equals(phoneMode) || PHONE_MODE_AUTO_WIRELESS.equals(phoneMode)) {
				if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
					 AndroidAutoCmdSender.getInstance().forceStop();
				}
			} else if (PHONE_MODE_MIRRORLINK_WIRED.equals(phoneMode) || PHONE_MODE_MIRRORLINK_WIRELESS.equals(phoneMode)) {
				if (MirrorLinkManager.getInstance().isMirrorLinkConnected()) {
					 MirrorLinkCmdSender.getInstance().forceStop();
				}
			} else {
				final boolean isCarplayConnected = CarplayManager.getInstance().isCarplayConnected();
				Log.d("exitTest", "exitApp4 isCarplayConnected=" + isCarplayConnected);
				if (isCarplayConnected) { //现在强行断开
					CarplayCmdSender.getInstance().forceStopCarplay();
				}
			}
		}
	}

	public boolean isCarplayCodecInitSuccess() {
		return carplayCodecInitSuccess;
	}

	public void setCarplayCodecInitSuccess(boolean carplayCodecInitSuccess) {
		// Writes only on a change, and has no other effect.
		if (this.carplayCodecInitSuccess != carplayCodecInitSuccess) {
			this.carplayCodecInitSuccess = carplayCodecInitSuccess;
		}
	}

	public int getFormerConnectState() {
		return mFormerConnectState;
	}

	public void setFormerConnectState(int mFormerConnectState) {
		this.mFormerConnectState = mFormerConnectState;
		Log.d("former", "setFormerConnectState: " + this.mFormerConnectState);
	}

	public String getMfiUuid() {
		return mfiUuid;
	}

    public void setMfiUuidBeforeChange(final String mfiUuid) {
        mfiUuidBeforeChange = mfiUuid;
    }

    /**
     * Adds a history record to a Java Properties file on external storage. It loads the existing
     * keys, finds the first free key from active0 to active99, and stores "uuid-uuidBeforeChange"
     * there. For example, with active0 and active1 present the record goes to active2. If all 100
     * keys are taken, the index stays 0 and active0 is overwritten. A sync command follows the
     * write.
     */
    public void saveActiveMfiUuid2File(final String mfiUuid) {
        if (!mMfiUuidActiveHistoryFile.exists()) {
            try {
                mMfiUuidActiveHistoryFile.createNewFile();
                Log.d(TAG, "saveActiveMfiUuid2File createNewFile");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            mMfiUuidActiveHistoryInputStream = new FileInputStream(mMfiUuidActiveHistoryFile);
            mMfiUuidActiveHistoryProperties = new Properties();
            mMfiUuidActiveHistoryProperties.load(mMfiUuidActiveHistoryInputStream);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if(mMfiUuidActiveHistoryInputStream != null){
                    mMfiUuidActiveHistoryInputStream.close();
                    mMfiUuidActiveHistoryOutputStream = null;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        if (mMfiUuidActiveHistoryProperties != null) {
            int saveActiveIndex = 0;
            for (int i = 0; i < 100; i++) {
                final boolean isContainsIndexActive = mMfiUuidActiveHistoryProperties.containsKey("active" + i);
                Log.d(TAG, "saveActiveMfiUuid2File " + i + "  isContainsIndexActive=" + isContainsIndexActive);
                if (isContainsIndexActive) {
                    continue;
                } else {
                    saveActiveIndex = i;
                    break;
                }
            }
            Log.d(TAG, "saveActiveMfiUuid2File saveIndex=" + saveActiveIndex + "  mfiUuid=" + mfiUuid + "  rawUuid=" + mfiUuidBeforeChange);
            mMfiUuidActiveHistoryProperties.setProperty("active" + saveActiveIndex, mfiUuid + "-" + mfiUuidBeforeChange);
            try {
                mMfiUuidActiveHistoryOutputStream = new FileOutputStream(Environment.getExternalStorageDirectory()
                    .getPath() + "/MfiUuidActiveHistory.ini");
                mMfiUuidActiveHistoryProperties.store(mMfiUuidActiveHistoryOutputStream, null);
                mMfiUuidActiveHistoryOutputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
			    try {
                    if (mMfiUuidActiveHistoryOutputStream != null) {
                        mMfiUuidActiveHistoryOutputStream.flush();
                        mMfiUuidActiveHistoryOutputStream.close();
                        mMfiUuidActiveHistoryOutputStream = null;
                    }
                } catch (IOException e1) {
                        e1.printStackTrace();
                }
                // Clearing and nulling the properties means each call reloads the file and keeps
                // nothing between calls.
                mMfiUuidActiveHistoryProperties.clear();
                mMfiUuidActiveHistoryProperties = null;
                try {
                    Log.d(TAG, "SpeedPlayManager saveActiveMfiUuid2File sync");
                    Runtime.getRuntime().exec("sync");
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                }
        }
    }

	/**
	 * A non-empty uuid ends the poll loop and is passed to each tool. An empty or null uuid is
	 * stored without notice.
	 */
	public void setMfiUuid(String mfiUuid) {
		this.mfiUuid = mfiUuid;
		if (!TextUtils.isEmpty(this.mfiUuid)) {
			stopLoopMfiUuid();
			for (ICoreMirrorTool tool : mCoreMirrorToolList) {
				 tool.onReceiveDeviceId(mfiUuid);
			}
		}
	}

	public boolean isPendingRefreshAndroidAutoVideo() {
		return pendingRefreshAndroidAutoVideo;
	}

	public void setPendingRefreshAndroidAutoVideo(boolean pendingRefreshAndroidAutoVideo) {
		this.pendingRefreshAndroidAutoVideo = pendingRefreshAndroidAutoVideo;
	}

	public boolean isForegroundBeforePhone() {
		return foregroundBeforePhone;
	}

	public void setForegroundBeforePhone(boolean foregroundBeforePhone) {
		this.foregroundBeforePhone = foregroundBeforePhone;
		Log.d("home", "setForegroundBeforePhone: " + foregroundBeforePhone);
	}

	public boolean isRequestSilient() {
		return requestSilient;
	}

	public void setRequestSilient(boolean requestSilient) {
		// Stores the flag before dispatching, so the media message handlers can read the new
		// value.
		this.requestSilient = requestSilient;
		if (requestSilient) {
			// request media pause
			MsgHandlerCenter.dispatchMessage(3012);
		} else {
			// request media play
			MsgHandlerCenter.dispatchMessage(3013);
		}
	}

	public String getProtocolActionPrefixName() {
		// Reads a system property, with NameMatcher's package name as the default. The value is
		// accepted only if it equals that name or one fixed package string; anything else falls
		// back to NameMatcher's name.
		String ret = MirrorSystemProperties.getSystemProperty("sys.quatetec.speedplay.apk", NameMatcher.getInstance().getPackageName());
		if (NameMatcher.getInstance().getPackageName().equals(ret) || "com.quatetec.speedplay".equals(ret)) {
			return ret;
		} else {
			return NameMatcher.getInstance().getPackageName();
		}
	}

	private volatile boolean mMpuCarBacking;
	private boolean pendingRefreshAndroidAutoVideo;
	private boolean requestSilient;
	private boolean solutionActionEnter;

	public boolean isSdCarplayRunning() {
		// Probes on every call and caches the result; 0 from checkSdCarplay means running.
		mSdCarplayRunning = CarplayCmdSender.getInstance().checkSdCarplay() == 0 ? true : false;
		return mSdCarplayRunning;
	}

	public void setSdCarplayRunning(boolean sdCarplayRunning) {
		this.mSdCarplayRunning = sdCarplayRunning;
	}

    public void registerUsbEventReceiver() {
        // Registers at most once and needs initialize to have stored the context. It listens for
        // USB attach and detach and one custom disconnect request action.
        if (mUsbEventReceiver == null) {
            mUsbEventReceiver = new UsbEventBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();            
            intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            intentFilter.addAction("sd_carplay_usb_disconnect_request");
            mContext.registerReceiver(mUsbEventReceiver, intentFilter);
        }

    }

    public void unregisterUsbEventReceiver() {
        // Skipped when nothing is registered or no context is stored.
        if (mUsbEventReceiver != null && mContext != null) {
            mContext.unregisterReceiver(mUsbEventReceiver);
            mUsbEventReceiver = null;
        }
    }

    public boolean isSolutionActionEnter() {
		return solutionActionEnter;
	}

	public void setSolutionActionEnter(boolean enter) {
		// Acts only on a change. On entering, it probes sd carplay if the carplay running
		// conditions are not valid. It then either requests the uuid on the work thread, if none
		// is known, or starts automatic linking, except for one customer id.
		Log.d(TAG, "setSolutionActionEnter: " + enter);
		if (this.solutionActionEnter != enter) {
			this.solutionActionEnter = enter;
			if (this.solutionActionEnter) {
				if (!CarplayManager.getInstance().isValidCarplayRunningCondition()) {
					CarplayCmdSender.getInstance().checkSdCarplay();
				}
				if (TextUtils.isEmpty(SpeedPlayManager.getInstance().getMfiUuid())) {
					mWorkHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CarplayCmdSender.getInstance().getMfiUuid();
                        }
                    });
				} else {
					Log.d(TAG, "setSolutionActionEnter: startupAutomaticLink");
                    final String customerId = SolutionManager.getInstance().getCustomerId();
                    if ("dingwei".equals(customerId)) {
						Log.d("init", "setSolutionActionEnter: startupAutomaticLink,dingwei ignore");
					} else {
                        startupAutomaticLink();
                    }
				}
			}
		}
	}

	public void setCarLogo(final String path) {
		// The path is committed to settings on the calling thread, and the bitmap copy then runs
		// on the work thread.
		settings.getEditor().putString("car_logo", path).commit();
		mWorkHandler.post(new Runnable() {
			@Override
			public void run() {
				ImageUtils.copyUserBitmapToTargetPath(mContext, path);
			}
		});
	}

	/**
	 * carplay和android auto使用
	 */
	public void startupAutomaticLink() {
		// Logs the call stack, and returns at once if connected. Otherwise, on the work thread, it
		// reads USB and Bluetooth state, OEM flags and activation once, then starts at most one
		// session in the same order as setForeground's scan. Two things differ: wired auto with no
		// detected insert may set auto_wired and open the main activity instead, and the wireless
		// branches for the stored mode skip the RFCOMM check.
		Log.d("init", "startupAutomaticLink: isConnected=" + isConnected());
		StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        for (int i = 0; i < stackTraceElements.length; i++) {
            StackTraceElement ste = stackTraceElements[i];
			Log.d("init", "" + i + "--" + ste.getFileName() + ",line:" + ste.getLineNumber() + "-" + ste.getClassName() + "." + ste.getMethodName());
        }
		 if (isConnected()) {
			return;
		}

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                final boolean androidUsbPlugin = UsbMuxdConnect.getInstance().isAndroidPhonePlugin() | AndroidAutoManager.getInstance().isAndroidPhoneInsert();
                final boolean iphoneUsbPlugin = UsbMuxdConnect.getInstance().scanIphoneDevices();
                final boolean isAndroidAutoBluetoothConnect = BTProxyManager.getInstance().isAndroidAutoBluetoothConnected();
                final boolean isCarplayBluetoothConnect = BTProxyManager.getInstance().isCarPlayBluetoothConnected();

                final boolean oemDisableCarplayFunction = getSettings().isOEMDisableCarplayFunction();
                final boolean oemDisableWiredCarplayFunction = getSettings().isOEMDisableWiredCarplayFunction();
                final boolean oemDisableAndroidAutoFunction = getSettings().isOEMDisableAndroidAutoFunction();
                final boolean wiredAutoActivated = ProductManager.getInstance().isWiredAutoActivated();
                final boolean wiredCarplayActivated = ProductManager.getInstance().isWiredCarplayActivated();

                String subCustomer = SolutionManager.getSubCustomer(SpeedPlayManager.this.mContext);

                Log.d("init", "startupAutomaticLink,androidUsbPlugin: " + androidUsbPlugin);
                Log.d("init", "startupAutomaticLink,iphoneUsbPlugin: " + iphoneUsbPlugin);
                Log.d("init", "startupAutomaticLink,phoneMode: " + phoneMode);
                Log.d("init", "startupAutomaticLink,isAndroidAutoBluetoothConnected: " + isAndroidAutoBluetoothConnect);
                Log.d("init", "startupAutomaticLink,isCarPlayBluetoothConnected: " + isCarplayBluetoothConnect);
                Log.d("init", "startupAutomaticLink,isOEMDisableCarplayFunction: " + oemDisableCarplayFunction);
                Log.d("init", "startupAutomaticLink,isOEMDisableWiredCarplayFunction: " + oemDisableWiredCarplayFunction);
                Log.d("init", "startupAutomaticLink,isOEMDisableAndroidAutoFunction: " + oemDisableAndroidAutoFunction);
                Log.d("init", "startupAutomaticLink,isWiredAutoActivated: " + wiredAutoActivated);
                Log.d("init", "startupAutomaticLink,isWiredCarplayActivated: " + wiredCarplayActivated);

                if (PHONE_MODE_AUTO_WIRED.equals(phoneMode) && androidUsbPlugin) {
                    if (!oemDisableAndroidAutoFunction && wiredAutoActivated) {
                        AndroidAutoManager.getInstance().startupAndroidAutoSession();
                    }
                } else if (PHONE_MODE_AUTO_WIRELESS.equals(phoneMode) && isAndroidAutoBluetoothConnect) {
                    if (!oemDisableAndroidAutoFunction && wiredAutoActivated) {
                        AndroidAutoManager.getInstance().startupWirelessAndroidAutoSession();
                    }
                } else if (PHONE_MODE_CARPLAY_WIRED.equals(phoneMode) && iphoneUsbPlugin) {
                    if (!oemDisableCarplayFunction && !oemDisableWiredCarplayFunction && wiredCarplayActivated) {
                        CarplayManager.getInstance().startupWiredCarplaySession();
                    }
                } else if (PHONE_MODE_CARPLAY_WIRELESS.equals(phoneMode) && isCarplayBluetoothConnect) {
                    if (!oemDisableCarplayFunction && ProductManager.getInstance().isWirelessCarplayActivated()) {
                        CarplayManager.getInstance().startupWirelessCarplaySession();
                    }
                } else if (iphoneUsbPlugin && !oemDisableCarplayFunction && !oemDisableWiredCarplayFunction && wiredCarplayActivated) {
                    CarplayManager.getInstance().startupWiredCarplaySession();
                } else if (androidUsbPlugin && !oemDisableAndroidAutoFunction && wiredAutoActivated) {
                    // One sub-customer always opens the activity in auto_wired. Others start a
                    // session if a phone is inserted, or else open the activity only when wired
                    // auto connect is enabled.
                    if (!TextUtils.isEmpty(subCustomer) && subCustomer.equals("zhonghong")) {
                        SpeedPlayManager.getInstance().setPhoneMode(SpeedPlayManager.PHONE_MODE_AUTO_WIRED);
                        SpeedPlayManager.getInstance().startMainActivity("usb_android_auto");
                    } else if (AndroidAutoManager.getInstance().isAndroidPhoneInsert()) {
                        AndroidAutoManager.getInstance().startupAndroidAutoSession();
                    } else {
                        final boolean wiredAutoConnect = SpeedPlayManager.getInstance().getSettings().isWiredAutoConnect();
						Log.d(TAG, "startupAutomaticLink wried auto isWiredAutoConnect=" + wiredAutoConnect);
						if (wiredAutoConnect) {
                            SpeedPlayManager.getInstance().setPhoneMode(SpeedPlayManager.PHONE_MODE_AUTO_WIRED);
                            SpeedPlayManager.getInstance().startMainActivity("usb_android_auto");
                        }
                    }
                } else if (isAndroidAutoBluetoothConnect && !oemDisableAndroidAutoFunction && wiredAutoActivated) {
                    boolean isUseAdapterBtSdk = MirrorSDKInitializer.getInstance().getMirrorInitParams() != null ? MirrorSDKInitializer.getInstance().getMirrorInitParams().isUseAdapterBluetoothSdk() : false;
                    boolean isRfcommOpened = AdapterBluetoothManager.getInstance().isRfcommOpened();
                    Log.d(TAG, "startupAutomaticLink wireless auto isUseAdapterBtSdk=" + isUseAdapterBtSdk + "  isRfcommOpened=" + isRfcommOpened);
                    if (isUseAdapterBtSdk && !isRfcommOpened) {
                        AdapterBluetoothManager.getInstance().requestOpenRfcomm();
                    } else {
                        AndroidAutoManager.getInstance().startupWirelessAndroidAutoSession();
                    }
                } else if (isCarplayBluetoothConnect && !oemDisableCarplayFunction && ProductManager.getInstance().isWirelessCarplayActivated()) {
                    boolean isUseAdapterBtSdk = MirrorSDKInitializer.getInstance().getMirrorInitParams() != null ? MirrorSDKInitializer.getInstance().getMirrorInitParams().isUseAdapterBluetoothSdk() : false;
                    boolean isRfcommOpened = AdapterBluetoothManager.getInstance().isRfcommOpened();
                    Log.d(TAG, "startupAutomaticLink wireless carplay isUseAdapterBtSdk=" + isUseAdapterBtSdk + "  isRfcommOpened=" + isRfcommOpened);
                    if (isUseAdapterBtSdk && !isRfcommOpened) {
                        AdapterBluetoothManager.getInstance().requestOpenRfcomm();
                    } else {
                        CarplayManager.getInstance().startupWirelessCarplaySession();
                    }
                } else {
                    Log.d(TAG, "-=-startupAutomaticLink=-=-=-=-=none connect type-=-=-=-=-=-=-");
                }
            }
        });

	}

	/**
	 * 是否设置界面手动配置了carlogo 显示选项关闭
	 *
	 * @return
	 */
	public boolean isOemHideCarLogoOption() {
		// Returns true when the property is "1", which is also its default, so an unset property
		// gives true.
		String hide = MirrorSystemProperties.getSystemProperty("persist.sys.cp.oemicon.cfg.hide", "1");

        boolean show = "1".equals(hide);
        return show;
	}

	public boolean isFirstTimeBoot() {
		return firstTimeBoot;
	}

	public void setFirstTimeBoot(boolean firstTimeBoot) {
		this.firstTimeBoot = firstTimeBoot;
	}

	private boolean firstTimeBoot;

	private void requestTransmitMirror() {
		// The same per-mode resume as surfaceCreated, reached from setForeground when connected
		// but not mirroring. Carplay video transfer is skipped for one customer id.
		String phoneMode = SpeedPlayManager.getInstance().getPhoneMode();

		 if (PHONE_MODE_MIRRORLINK_WIRED.equals(phoneMode) || PHONE_MODE_MIRRORLINK_WIRELESS.equals(phoneMode)) {
			if (MirrorLinkManager.getInstance().isMirrorLinkConnected()) {
				MirrorLinkCmdSender.getInstance().gotoForeground();
			}
		} else if (PHONE_MODE_CARLIFE_WIRED.equals(phoneMode) || PHONE_MODE_CARLIFE_WIRELESS.equals(phoneMode)) {
			if (CarlifeManager.getInstance().isCarlifeConnected()) {
				CarlifeCmdSender.getInstance().gotoForeground();
			}
		} else if (PHONE_MODE_AUTO_WIRED.equals(phoneMode) || PHONE_MODE_AUTO_WIRELESS.equals(phoneMode)) {
			if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                if (!AndroidAutoManager.getInstance().isLinkCallPhone()) {
                    AndroidAutoCmdSender.getInstance().requestAndroidAutoMediaStart();
                }
                if (isPendingRefreshAndroidAutoVideo()) {
                    setPendingRefreshAndroidAutoVideo(false);
                    AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_release_video_focus();
                }
            }
		} else {
			 if (CarplayManager.getInstance().isCarplayConnected()) {
			 	final boolean isNotRequestTransferVideoData = "dingwei".equals(SolutionManager.getInstance().getCustomerId());
			 	if (!isNotRequestTransferVideoData) {
					CarplayCmdSender.getInstance().requestTransferVideoData();
					Log.d(TAG, "SpeedPlayManager onResume requestTransferVideoData~ ~:");
				}
			}
		}
	}

    private void setLaunchMode(String launchMode) {
        // Called before the early returns in startMainActivity, so even a skipped launch updates
        // it.
        mLaunchMode = launchMode;
    }

    public boolean isForegroundBeforeBackCar() {
        return foregroundBeforeBackCar;
    }

    private String getLaunchMode() {
         return mLaunchMode;
    }

    private void setForegroundBeforeBackCar(boolean foregroundBeforeBackCar) {
        this.foregroundBeforeBackCar = foregroundBeforeBackCar;
    }

	public boolean isSurfaceReady() {
		// Ready means both a created surface and the foreground. A surface that is still alive
		// while the UI is in the background reads false.
		Log.d(TAG, "isSurfaceReady: " + mSurfaceReady);
		Log.d(TAG, "isForeground: " + isForeground());
		return mSurfaceReady && SpeedPlayManager.getInstance().isForeground();
	}

	private void setSurfaceReady(boolean ready) {
        // Acts only on a change. A change to ready starts a pending projection, and runRenderTask
        // then also demands the foreground, setting the pending flag again if it is missing.
        if (mSurfaceReady != ready) {
            mSurfaceReady = ready;
            Log.d("cache", "setSurfaceReady: " + ready + " " + isPendingProjection());
            if (isPendingProjection() && mSurfaceReady) {
                startupProjection();
            }
        }
	}

	/**
	 * 判断速播内核是否初始化完成
	 * 
	 * @return
	 */
	public boolean isSpeedPlayInitCompleted() {
		return mSpeedPlayInitCompleted;
	}

	/**
	 * 设置速播内核是否初始化完成
	 * 
	 * @param initCompleted
	 */
	public void setSpeedPlayInitCompleted(boolean initCompleted) {
		// On the change to completed, it checks activation, which may start the uuid poll. When
		// the product is activated and the UI is in the background, automatic linking starts,
		// except for one customer id. Because of the && order, activation is checked only on
		// completion.
		if (mSpeedPlayInitCompleted != initCompleted) {
			mSpeedPlayInitCompleted = initCompleted;
            if(mSpeedPlayInitCompleted && SpeedPlayManager.getInstance().isProductActivated() && !SpeedPlayManager.getInstance().isForeground()) {
				Log.d("init", "receive SpeedPlay init success,and found device already activated");
                final String customerId = SolutionManager.getInstance().getCustomerId();
                if ("dingwei".equals(customerId)) {
                    Log.d("init", "receive SpeedPlay init success,and found device already activated,dingwei ignore");
                } else {
					SpeedPlayManager.getInstance().startupAutomaticLink();
				}
            }
		}
	}

    /**
     * Seeded in the constructor from the soft AP client list size and updated by
     * onSoftApNumClientsChanged.
     */
    private int mSoftApNumClients = -1;

    public int getSoftApNumClients() {
        return mSoftApNumClients;
    }

    private void setSoftApNumClients(int clients) {
        mSoftApNumClients = clients;
    }

    /**
     * Receives hotspot and Wi-Fi callbacks. It keeps the failure count and retry flag, starts
     * wireless sessions when the hotspot comes up, and stops them when clients leave.
     */
    private class WifiStateObserver implements MirrorWifiTool {

        /**
         * Updates the failure count and retry flag. On enabled it starts the wireless session for
         * the phone linked over Bluetooth. It then passes the state to each tool, and on failure
         * decides whether to retry automatic linking.
         */
        @Override
        public void wifiAPSwitchState(int wifiAPState) {
            switch (wifiAPState) {
                case 11: // WIFI_AP_STATE_DISABLED
                    mWifiApOpenFailedCount = 0;
                    Log.d("wifi", "WIFI_AP_STATE_DISABLED");
					// A hotspot drop during a wireless auto connect is remembered here, and the
					// Wi-Fi enabled callback retries the connect later.
					final boolean isAutoAliveState = "auto_wireless".equals(getPhoneMode()) && getConnectState() == 1001;
					if (isAutoAliveState) {
						Log.d("Trace2021", "wireless auto is connecting,but ap interrupt");
						needRetryWirelessAuto = true;
					}
                    break;
                case 10: // WIFI_AP_STATE_DISABLING
                    Log.d("wifi", "WIFI_AP_STATE_DISABLING");
                    break;
                case 13: // WIFI_AP_STATE_ENABLED
                    mWifiApOpenFailedCount = 0;
                    Log.d("wifi", "WIFI_AP_STATE_ENABLED");
                    // Auto is checked first, so with both Bluetooth links up only wireless auto
                    // starts.
                    if (BTProxyManager.getInstance().isAndroidAutoBluetoothConnected()) {
                        if (!getSettings().isOEMDisableAndroidAutoFunction()
                                        && ProductManager.getInstance().isWiredAutoActivated()) {
                            final boolean isAllowed = getSettings().isOEMAllowedStartApkOnBluetoothConnected();
                            final boolean isEasyDisconnected = EasyConnectManager.getInstance().isEasyDisconnected();
                            if (SpeedPlayManager.getInstance().isForeground() || isAllowed) {
                                if (isEasyDisconnected) { //仅仅只是在死链时启动投屏
                                    AndroidAutoManager.getInstance().startupWirelessAndroidAutoSession();
                                }
                            }
                        }
                    } else if (BTProxyManager.getInstance().isCarPlayBluetoothConnected()) {
                        if (!getSettings().isOEMDisableCarplayFunction()
                                        && ProductManager.getInstance().isWirelessCarplayActivated()) {
                            boolean isAllowed = getSettings().isOEMAllowedStartApkOnBluetoothConnected();
                            boolean isEasyDisconnected = EasyConnectManager.getInstance().isEasyDisconnected();
                            if (SpeedPlayManager.getInstance().isForeground() || isAllowed) {
                                if (isEasyDisconnected) { //仅仅只是在死链时启动投屏
                                    CarplayManager.getInstance().startupWirelessCarplaySession();
                                }
                            }
                        }
                    }
                    break;
                case 12: // WIFI_AP_STATE_ENABLING
                    Log.d("wifi", "WIFI_AP_STATE_ENABLING");
                    break;
                case 14: // WIFI_AP_STATE_FAILED
                    mWifiApOpenFailedCount++;
                    Log.d("wifi", "WIFI_AP_STATE_FAILED");
                    break;
                default:
                    break;
            }
            for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                tool.onWifiAPSwitchState(wifiAPState);
            }

            if (wifiAPState == 14) { // WIFI_AP_STATE_FAILED
                boolean isNowWifiApEnableOption = MirrorWifiManager.getInstance().isNowWifiApEnableOption();
                Log.d("wifi", "WIFI_AP_STATE_FAILED isNowWifiApEnableOption=" + isNowWifiApEnableOption + "  mWifiApOpenFailedCount=" + mWifiApOpenFailedCount);
                // Automatic link is retried while the AP option is on and fewer than
                // WIFI_AP_TRY_OPEN_COUNT failures are counted. Failures 1 and 2 retry; the third
                // stays counted without retrying, so the UI offers the manual hotspot dialog.
                // Enabled and disabled states reset the count, as does a failure the app did not
                // ask for.
                if (isNowWifiApEnableOption && mWifiApOpenFailedCount < WIFI_AP_TRY_OPEN_COUNT) {
                    SpeedPlayManager.getInstance().startupAutomaticLink();
                } else if (!isNowWifiApEnableOption) {
                    mWifiApOpenFailedCount = 0;
                }
            }
        }

        /**
         * When the client count reaches 0 while connected, it force-stops the connected wireless
         * session of the matching mode; one customer id is excluded. Wired sessions stay up
         * because the mode check fails.
         */
        @Override
        public void onSoftApNumClientsChanged(int numClients) {
            Log.d("wifi", "onSoftApNumClientsChanged: " + numClients);
            setSoftApNumClients(numClients);
            if (!"kesaiwei".equals(SolutionManager.getInstance().getCustomerId()) && numClients == 0
                    && SpeedPlayManager.getInstance().isConnected()) {
                if (CarplayManager.getInstance().isCarplayConnected()) {
                    if (PHONE_MODE_CARPLAY_WIRELESS.equals(getPhoneMode())) {
                        LogUtils.tagLog("wifi", "onStaDisconnected,Wifi auto dectect ,then stop");
                        CarplayCmdSender.getInstance().forceStopCarplay();
                    }
                } else if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
                    if (PHONE_MODE_AUTO_WIRELESS.equals(phoneMode)) {
                        LogUtils.tagLog("wifi", "onStaDisconnected,aa Wifi auto dectect ,then stop");
                        AndroidAutoCmdSender.getInstance().forceStop();
                    }
                }
            }
        }

        @Override
        public void onStaConnected(String sourceAddress, int nowListeningPort) {
			Log.d("wifi", "onStaConnected: " + sourceAddress + "  " + nowListeningPort);
        }

        /**
         * Acts only for a non-empty address with port 0 while connected. It stops the wireless
         * session of the matching mode, in the same way as a client count of 0.
         */
        @Override
        public void onStaDisconnected(String sourceAddress, int nowListeningPort) {
			Log.d("wifi", "onStaDisconnected: " + sourceAddress + "  " + nowListeningPort);
			if (!TextUtils.isEmpty(sourceAddress) && nowListeningPort == 0) {
				if (!SpeedPlayManager.getInstance().isConnected()) {
					return;
				}
                if (CarplayManager.getInstance().isCarplayConnected()) {
                    if (PHONE_MODE_CARPLAY_WIRELESS.equals(getPhoneMode())) {
						LogUtils.tagLog("wifi", "onStaDisconnected,Wifi auto dectect ,then stop");
						CarplayCmdSender.getInstance().forceStopCarplay();
                    }
                } else if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
					if (PHONE_MODE_AUTO_WIRELESS.equals(phoneMode)) {
						LogUtils.tagLog("wifi", "onStaDisconnected,aa Wifi auto dectect ,then stop");
						AndroidAutoCmdSender.getInstance().forceStop();
					}
				}
			}
        }
		@Override
		public void onSoftApStateChanged(int status, int reason) {
			Log.d("wifi", "onSoftApStateChanged,state: " + status + "  failureReason: " + reason);
		}

        /**
         * Only the enabled state does work. If wireless auto is still connecting and the hotspot
         * dropped earlier, it dispatches a timeout 1011 and stops the timer. It then starts a
         * fresh wireless auto session when the function is enabled and activated and the UI is in
         * the foreground, or when allowed with no wired phone inserted. Each state is also passed
         * to the tools.
         */
        @Override
        public void wifiSwitchState(int wifiState) {
            switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLED:
                Log.d("Trace2021", "WIFI switch WIFI_STATE_DISABLED");
				Log.d("wifi", "WIFI switch WIFI_STATE_DISABLED");
				
                break;
			case WifiManager.WIFI_STATE_DISABLING:
                Log.d("Trace2021", "WIFI switch WIFI_STATE_DISABLING");
				Log.d("wifi", "WIFI switch WIFI_STATE_DISABLING");
                break;
			case WifiManager.WIFI_STATE_ENABLED:
                Log.d("Trace2021", "WIFI switch WIFI_STATE_ENABLED");
				Log.d("wifi", "WIFI switch WIFI_STATE_ENABLED");
                final boolean isAutoAliveState = "auto_wireless".equals(getPhoneMode()) && getConnectState() == 1001;
                if (isAutoAliveState) {		
					if (needRetryWirelessAuto) {
						 needRetryWirelessAuto = false;
						 Log.d("Trace2021", "wlan enable auto is connecting,but ap interrupt,wow,retry");
						 // connect timeout
						 MsgHandlerCenter.dispatchMessage(1011);
                         SpeedPlayManager.getInstance().stopTimer();
                         if (!getSettings().isOEMDisableAndroidAutoFunction()
                                && ProductManager.getInstance().isWiredAutoActivated()) {         
                            final boolean isAllowed = getSettings().isOEMAllowedStartApkOnBluetoothConnected();   
                            if (SpeedPlayManager.getInstance().isForeground()
                                || (isAllowed && !AndroidAutoManager.getInstance().isAndroidPhoneInsert())) {
                                AndroidAutoManager.getInstance().startupWirelessAndroidAutoSession();
                            }
                         }
					}
                }
                break;
			case WifiManager.WIFI_STATE_ENABLING:
                Log.d("Trace2021", "WIFI switch WIFI_STATE_ENABLING");
				Log.d("wifi", "WIFI switch WIFI_STATE_ENABLING");
                break;
			case WifiManager.WIFI_STATE_UNKNOWN:
                Log.d("Trace2021", "WIFI switch WIFI_STATE_UNKNOWN");
				Log.d("wifi", "WIFI switch WIFI_STATE_UNKNOWN");
                break;
            default:
                break;
            }
            for (ICoreMirrorTool tool : mCoreMirrorToolList) {
                tool.onWifiSwitchStateChange(wifiState);
            }
        }

    }

	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public boolean onBackPressed() {
		// Carplay's own result is returned. A connected auto session always consumes the key, and
		// false means nothing connected took it.
		if (isConnected()) {
			if (CarplayManager.getInstance().isCarplayConnected()) {
				return CarplayCmdSender.getInstance().onBackPressed();
			}
			if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
				AndroidAutoCmdSender.getInstance().onBackPressed();
				return true;
			}
		}
		return false;
	}

	public void setDriverPostion(int pos) {
		// Sent to both managers whether or not either is connected.
		CarplayManager.getInstance().setDriverPostion(pos);
		AndroidAutoManager.getInstance().setDriverPostion(pos);
	}

	public void setMicrophoneGainLevel(int level) {
		// Stored as a decimal string in a system property; nothing checks the range.
		MirrorSystemProperties.setSystemProperty("sys.quatetec.speedplay.audio.apm.agc.gain", String.valueOf(level));
	}

	public void setNightMode(boolean night) {
		// Carplay takes priority, and with neither protocol connected nothing is sent.
		if (CarplayManager.getInstance().isCarplayConnected()) {
			CarplayManager.getInstance().setNightMode(night);
		} else if (AndroidAutoManager.getInstance().isAndroidAutoConnected()) {
			AndroidAutoManager.getInstance().setNightMode(night);
		}
	}

	public int getErrorCode() {
		return CarplayManager.getInstance().getCarplayErrorCode();
	}

    /**
     * Runs on the main looper, so view visibility changes from any caller happen on the UI thread.
     * MSG_REBUILD_SURFACEVIEW toggles the view to recreate its surface, and MSG_GONE_SURFACEVIEW
     * hides it.
     */
    class MainHandler extends Handler {
        static final int MSG_REBUILD_SURFACEVIEW = 1;
        static final int MSG_GONE_SURFACEVIEW = 2;
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case  MSG_REBUILD_SURFACEVIEW:
                    if (getSurfaceView() != null) {
                        Log.d("window", "foreground,surface not ready then reset.");
                        getSurfaceView().setVisibility(View.GONE);
                        getSurfaceView().setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_GONE_SURFACEVIEW:
                    getSurfaceView().setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
		}
   }

   public boolean isStageBackground2Foreground() {
       return mStageBackground2Foreground;
   }

    /**
     * Built with the main looper when the singleton is constructed, so its messages run on the UI
     * thread whichever thread sends them.
     */
    MainHandler mMainHandler = new MainHandler(Looper.getMainLooper());

   public void setStageBackground2Foreground(boolean stageBackground2Foreground) {
       mStageBackground2Foreground = stageBackground2Foreground;
   }
}
