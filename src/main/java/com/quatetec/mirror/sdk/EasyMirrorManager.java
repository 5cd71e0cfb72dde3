/*
 * Lazily creates one process-wide manager that sits between the mirror SDK and the integrator's
 * callbacks. Its constructor hands the SDK a reflective proxy as its IMirrorTool, and each SDK
 * event reaching that proxy is fanned out to the EasyMirrorTool instances registered through
 * setMirrorTool and removeMirrorTool. initialize forwards the integrator's parameters to the SDK
 * initializer once per manager. Tools may be added before or after it, since the proxy reads the
 * current list on every event.
 */
package com.quatetec.mirror.sdk;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cyveria.mirror.sdk.IMirrorTool;
import org.cyveria.mirror.sdk.MirrorInitParams;
import org.cyveria.mirror.sdk.MirrorSDKInitializer;
import org.cyveria.mirror.sdk.MirrorSDKManager;

/**
 * 对sdk对外暴露的管理器类，便于启动停止等各种控制操作
 */
public class EasyMirrorManager {
    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built manager.
     */
    private static volatile EasyMirrorManager mInstance = null;
    private static final Object mLock = new Object();
    /**
     * Copy-on-write so the relay can iterate while other threads add or remove tools; each event
     * walks a snapshot taken when it arrived.
     */
    private CopyOnWriteArrayList<EasyMirrorTool> mMirrorToolList = null;

    /**
     * Set on the first accepted initialize call; later calls skip the SDK setup even when given
     * other params.
     */
    private volatile boolean initizlied = false;

    /**
     * 配置项Key-Value 手机镜像
     */
    public static final String SETTINGS_KEY_USE_PHONE_MIRROR = "settings_use_phone_mirror";

    /**
     * 配置项Key-Value 高清图传
     */
    public static final String SETTINGS_KEY_HIGH_PIXEL = "settings_high_pixel";

    /**
     * 配置项Key-Value 自动连接
     */
    public static final String SETTINGS_KEY_AUTO_CONNECT = "settings_auto_connect";

    /**
     * 配置项Key-Value 断开连接自动消失
     */
    public static final String SETTINGS_KEY_AUTO_HIDE_ON_DISCONNECT = "settings_auto_hide_on_disconnect";

    /**
     * 配置项Key-Value 驾驶位方向设置值
     */
    public static final String SETTINGS_KEY_DRIVER_POSITION = "settings_driver_position";


    /**
     * 配置项Key-Value 用来控制是否自动连接CarPlay
     */
    public static final String SETTINGS_KEY_WL_CARPLAY_AUTO_CONNECT = "settings_wl_carplay_auto_connect";

    /**
     * 配置项Key-Value 是否从OEM读取Switcher参数设置值
     */
    public static final String SETTINGS_KEY_SWITCHER_READ_FROM_OEM = "settings_switcher_read_from_oem";

    /**
     * MirrorLink有线模式
     */
    public static final String PHONE_MODE_MIRRORLINK_WIRED = "mirrorlink_wired";
    /**
     * MirrorLink无线
     */
    public static final String PHONE_MODE_MIRRORLINK_WIRELESS = "mirrorlink_wireless";

    /**
     * Carplay 有线模式
     */
    public static final String PHONE_MODE_CARPLAY_WIRED = "carplay_wired";

    /**
     * Carplay 无线模式
     */
    public static final String PHONE_MODE_CARPLAY_WIRELESS = "carplay_wireless";

    /**
     * Android Auto 有线模式
     */
    public static final String PHONE_MODE_AUTO_WIRED = "auto_wired";

    /**
     * Android Auto 无线模式
     */
    public static final String PHONE_MODE_AUTO_WIRELESS = "auto_wireless";

    /**
     * Airplay 无线模式
     */
    public static final String PHONE_MODE_AIRPLAY_WIRELESS = "airplay_wireless";

    private EasyMirrorManager() {
        mMirrorToolList = new CopyOnWriteArrayList<>();
        // Registering the relay here gives the SDK its IMirrorTool as soon as getInstance first
        // returns, before any integrator tool exists; events then reach an empty list and boolean
        // ones answer false.
        MirrorSDKManager.getInstance().setMirrorTool(createRelay());
    }

    /**
     * The SDK's events, handed on to the registered EasyMirrorTools: each IMirrorTool call that
     * EasyMirrorTool also declares goes to every tool; a boolean answer is true when any tool's is.
     */
    private IMirrorTool createRelay() {
        return (IMirrorTool) Proxy.newProxyInstance(IMirrorTool.class.getClassLoader(), new Class<?>[]{IMirrorTool.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // equals, hashCode and toString on the proxy are answered by this handler
                        // object itself instead of being relayed to tools.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        boolean answer = false;
                        try {
                            // Looked up by name and parameter types on every call, so an
                            // IMirrorTool method matches only when EasyMirrorTool declares the
                            // same signature.
                            Method target = EasyMirrorTool.class.getMethod(method.getName(), method.getParameterTypes());
                            for (EasyMirrorTool tool : mMirrorToolList) {
                                // Every tool is called even after one says true; void methods give
                                // null, which counts as false. Example: two tools answering false
                                // and true to onRequestAudioFocus make the proxy return true.
                                answer |= Boolean.TRUE.equals(target.invoke(tool, args));
                            }
                        } catch (NoSuchMethodException e) {
                            // an SDK event that EasyMirrorTool does not take
                        }
                        // Only a primitive boolean return gets the combined answer; other return
                        // types get null.
                        return method.getReturnType() == boolean.class ? answer : null;
                    }
                });
    }

    public static EasyMirrorManager getInstance() {
        // Checked once without the lock and again inside it, so two racing first calls still build
        // just one manager.
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new EasyMirrorManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 外部无需调用
     */
    protected CopyOnWriteArrayList<EasyMirrorTool> getMirrorToolList() {
        return mMirrorToolList;
    }

    /**
     * 设值MirrorTool，已存在或为null时返回false
     */
    public boolean setMirrorTool(EasyMirrorTool mirrorTool) {
        // contains relies on the tool's equals, so two distinct but equal tools count as the same
        // entry.
        if (mirrorTool != null && !mMirrorToolList.contains(mirrorTool)) {
            mMirrorToolList.add(mirrorTool);
            return true;
        }
        return false;
    }

    public boolean removeMirrorTool(EasyMirrorTool mirrorTool) {
        if (mirrorTool != null && mMirrorToolList.contains(mirrorTool)) {
            mMirrorToolList.remove(mirrorTool);
            return true;
        }
        return false;
    }


    /**
     * @param context Context 必须是Application对象
     * @param params  SDK所需要的初始化参数，比如设备号，权限码等
     */
    public void initialize(Context context, EasyInitParams params) {
        // Arguments are checked on every call, even after initialization, so a bad argument still
        // throws once the SDK is running.
        if (context == null || params == null) {
            throw new NullPointerException("Context or EasyInitParams  can not be null,make sure you have init correctly");
        }
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("Context must be instanceof Application,make sure you have init correctly");
        }
        if (!initizlied) {
            initizlied = true;
            MirrorInitParams initParams = new MirrorInitParams();
            initParams.setCarbitDeviceId(params.getCarbitDeviceId());
            // Always true from this entry point; EasyInitParams has no field for it.
            initParams.setIntegratedByCarbit(true);
            initParams.setSdkOfflineLicensePath(params.getSdkOfflineLicensePath()); // 权限码文件路径
            MirrorSDKInitializer.getInstance().initMirrorSDK(context, initParams);
        }
    }
}
