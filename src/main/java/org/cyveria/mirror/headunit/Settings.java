/*
 * Reads user settings from the context's default SharedPreferences and head-unit switches from
 * system properties, applying a fixed default when a key or property is absent. Most flag getters
 * compare a property with "1", so any other value reads as the opposite answer. The OEM disable
 * checks first run isProductActivated(), which verifies the stored activation string and, on
 * success, stores its product type in SpeedPlayManager for ProductManager's checks to read.
 * Preference writes go through getEditor(); the only writes this class makes itself are the system
 * properties in saveProductCode2SystemProperty.
 */
package org.cyveria.mirror.headunit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyveria.mirror.fennora.EasyConnectManager;

import org.cyveria.mirror.compatible.easy.EasyServiceManager;
import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.sdk.NameMatcher;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.CarplayConfUtil;
import org.cyveria.mirror.util.PhoneUtil;
import org.cyveria.mirror.util.RsaUtils;

public class Settings {
    public static final String SETTINGS_KEY_HIGH_DEFINITION = "high_definition";
    public static final String SETTINGS_KEY_DRIVER_POSITION = "driver_position";
    public static final String SETTINGS_KEY_USE_PHONE_MIRROR = "use_phone_mirror";
    public static final String SETTINGS_KEY_SWITCHER_READ_FROM_OEM = "settings_switcher_read_from_oem";
    public static final String SETTINGS_KEY_AUTO_HIDE_ON_DISCONNECT = "auto_hide_on_disconnect";

    public static final String SCREEN_WIDTH = "screen_width";
    public static final String SCREEN_HEIGHT = "screen_height";
    public static final String SCREEN_DPI = "screen_dpi";
    public static final String SCREEN_SCALE = "scale_checkbox";
    public static final String DISPLAY_FULL_SCREEN = "full_screen";
    private final SharedPreferences mPreferences;
    private Context mContext;

    public static final String KEY_DRIVER_POSITION_DEF ="persist.speedplay.driver.position_def";

    public Settings(Context ctx) {
        mContext = ctx;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Screen values are stored as strings; a missing key gives "1024", and a stored value that is
     * not an integer also falls back to 1024.
     */
    public int getEmulatedWidth() {
        try {
            return Integer.parseInt(mPreferences.getString(SCREEN_WIDTH, "1024"));
        } catch (NumberFormatException e) {
            return 1024;
        }
    }

    public int getEmulatedHeight() {
        try {
            return Integer.parseInt(mPreferences.getString(SCREEN_HEIGHT, "600"));
        } catch (NumberFormatException e) {
            return 600;
        }
    }

    /**
     * Parsed as an integer and widened to float, so a stored "240.5" fails parsing and yields 240.
     */
    public float getEmulatedDpi() {
        try {
            return Integer.parseInt(mPreferences.getString(SCREEN_DPI, "240"));
        } catch (NumberFormatException e) {
            return 240;
        }
    }

    public boolean isScaledToScreen() {
        return mPreferences.getBoolean(SCREEN_SCALE, true);
    }

    /**
     * Both the SDK's wired flag and the OEM property check must allow it; see
     * isOEMSolutionAllowedAutoConnect() for the property rules.
     */
    public boolean isWiredAutoConnect() {
        return MirrorSDKManager.getInstance().isWiredAutoConnect() && isOEMSolutionAllowedAutoConnect();
    }

    /**
     * 是否禁用SpeedPlay
     * @return true表示禁用；false表示启用，默认
     */
    public boolean isDisableSpeedplay() {
        // Only the HENG_CHANG_TONG customer can be disabled, by setting the disable property to
        // exactly "1"; every other customer, including an unset id, gets false.
        String customerId = SolutionManager.getInstance().getCustomerId();
        Log.d("test_disable", "isDisableSpeedplay customer=" + customerId);
        if (SolutionName.HENG_CHANG_TONG.equals(customerId)) {
            String disable = MirrorSystemProperties.getSystemProperty("persist.speedplay.customer.disable","0");
            boolean isDisable = disable.equals("1");
            Log.d("test_disable", "isDisableSpeedplay isDisable=" + isDisable);
            return isDisable;
        }
        return false;
    }

    public boolean hasKey(String key) {
        return mPreferences.contains(key);
    }

    public boolean isAutoHideOnDisconnected() {
        return mPreferences.getBoolean(SETTINGS_KEY_AUTO_HIDE_ON_DISCONNECT, false);
    }

    public boolean isWirelessAutoConnect() {
        return MirrorSDKManager.getInstance().isWirelessAutoConnect() && isOEMSolutionAllowedAutoConnect();
    }

    public boolean isHighDefinition() {
        return mPreferences.getBoolean(SETTINGS_KEY_HIGH_DEFINITION, true);
    }

    public boolean isFullScreenDisplay() {
        Log.d("init","isPortait screen: " + PhoneUtil.getInstance().isScreenOrientationPortrait(mContext));
        // A stored value always wins; only the default depends on orientation, false in portrait
        // and true in landscape. getRenderSurfaceHeight() relies on this to decide whether to
        // subtract the status bar.
        if (PhoneUtil.getInstance().isScreenOrientationPortrait(mContext))
            return mPreferences.getBoolean(DISPLAY_FULL_SCREEN, false);
        else
            return mPreferences.getBoolean(DISPLAY_FULL_SCREEN, true);
    }

    public int getDriverPosition() {
        // The stored preference wins; when it is absent, the default is the system property parsed
        // as an int, "0" when unset. The property is parsed on every call, even when the
        // preference exists.
        int defPos = Integer.parseInt(MirrorSystemProperties.getSystemProperty(KEY_DRIVER_POSITION_DEF, "0"));
        return mPreferences.getInt(SETTINGS_KEY_DRIVER_POSITION, defPos);
    }

    public boolean getUsePhoneMirror() {
        return mPreferences.getBoolean(SETTINGS_KEY_USE_PHONE_MIRROR, false);
    }

    /**
     * Returns a new editor on each call; changes land only after the caller commits or applies it.
     */
    public synchronized SharedPreferences.Editor getEditor() {
        return mPreferences.edit();
    }

    /** 禁止在前台时请求音频焦点 */
    public boolean isOEMDisableRequestAudioFocusOnForeground() {
        // The default is "1", so requesting focus on the foreground is disabled unless the
        // property holds some other value.
        String disable = MirrorSystemProperties.getSystemProperty(SpeedPlayConstants. getSYSTEM_PROP_DONOT_REQUEST_AF(),"1");
        return "1".equals(disable);
    }

    /** SpeedPlay在前台时是否需要请求音频焦点 */
    public boolean isNeedRequestAudioFocusOnForeground() {
        String need = MirrorSystemProperties.getSystemProperty(SpeedPlayConstants.getSYSTEM_PROP_REQUEST_AF_ON_FOREGROUND(),"0");
        return "1".equals(need);
    }

    /** 禁用CarPlay功能 */
    public boolean isOEMDisableCarplayFunction() {
        // Without a valid activation, every feature check reports disabled whatever the property
        // says; with one, only the value "1" disables.
        if (!isProductActivated()) {
            return true;
        }
        String disable = MirrorSystemProperties.getSystemProperty(SpeedPlayConstants.getSYSTEM_PROP_DISABLE_CARPLAY(), "0");
        return "1".equals(disable);
    }

    /** 禁用有线CarPlay功能 */
    public boolean isOEMDisableWiredCarplayFunction(){
        if (!isProductActivated()) {
            return true;
        }
        String disable = MirrorSystemProperties.getSystemProperty(SpeedPlayConstants.getSYSTEM_PROP_DISABLE_WIRED_CARPLAY(), "0");
        return "1".equals(disable);
    }

    /** 禁用AndroidAuto功能 */
    public boolean isOEMDisableAndroidAutoFunction() {
        if (!isProductActivated()) {
            return true;
        }
        String disable = MirrorSystemProperties.getSystemProperty(SpeedPlayConstants.getSYSTEM_PROP_DISABLE_ANDROID_AUTO(), "0");
        return "1".equals(disable);
    }

    /** 允许SpeedPlay在收到iPhone USB连接（CarPlay）的Broadcast时，主动拉起 */
    public boolean isOEMAllowedStartApkOnIphoneUsbPlugin() {
        String allowed = MirrorSystemProperties.getSystemProperty(SpeedPlayConstants.getSYSTEM_PROP_BG_SPEEDPLAY_CANSTART_IPHONE_USB(), "1");
        return "1".equals(allowed);
    }

    /** 允许SpeedPlay在收到iPhone BT连接（CarPlay）的Broadcast时，主动拉起 */
    public boolean isOEMAllowedStartApkOnBluetoothConnected() {
        String allowd = MirrorSystemProperties.getSystemProperty(SpeedPlayConstants.getSYSTEM_PROP_BG_SPEEDPLAY_CANSTART_IPHONE_BT(), "1");
        return "1".equals(allowd);
    }

    /** 允许SpeedPlay在收到android usb连接（android auto）的Broadcast时，主动拉起 */
    public boolean isOEMAllowedStartApkOnAndroidUsbPlugin() {
        // Inverted compared with the two checks above: a property of "1" forbids the start, and
        // the default "0" allows it.
        String allowd = MirrorSystemProperties.getSystemProperty(SpeedPlayConstants.getSYSTEM_PROP_BG_SPEEDPLAY_AUTO_DISPLAY(), "0");
        return !"1".equals(allowd);
    }

    public String getMpuSupportMode() {
        return MirrorSystemProperties.getSystemProperty(SpeedPlayConstants.getSYSTEM_PROP_MPU_SUPPORT_MODE(),"wla");
    }

    public String getPlatformSupportProduct() {
        // The default lists seven combination codes joined by "-", the format
        // ProductManager.setTerminalSystemProperty() writes to this property.
        return MirrorSystemProperties.getSystemProperty(SpeedPlayConstants.getSYSTEM_PROP_MPU_SUPPORT_CUSTOMER_OPTION(), "wla-wl-wa-la-w-l-a");
    }

    /**
     * 读取车机的自动连接属性值，true自动连接 false手动连接
     * */
    private boolean isOEMSolutionAllowedAutoConnect() {
        // Auto-connect is allowed when the property is empty, "speedplay", or equal to
        // NameMatcher's current name; any other value returns false. For HENG_CHANG_TONG the
        // allowed case also requires SpeedPlayManager.isSolutionActionEnter().
        String autoConnect = MirrorSystemProperties.getSystemProperty(SpeedPlayConstants.getSYSTEM_PROP_PHONE_AUTO_CONNECTION(), "");
        if (TextUtils.isEmpty(autoConnect) || "speedplay".equals(autoConnect) || NameMatcher.getInstance().getName().equals(autoConnect)) {
            Log.d("oem","isOEMSolutionAllowedAutoConnect: true");
            if (SolutionName.HENG_CHANG_TONG.equals(SolutionManager.getInstance().getCustomerId())) {
                Log.d("oem","hengchangtong actionEnter: " + SpeedPlayManager.getInstance().isSolutionActionEnter());
                return SpeedPlayManager.getInstance().isSolutionActionEnter();
            }

            return true;
        } else {
            Log.d("oem","isOEMSolutionAllowedAutoConnect: false");
            return false;
        }
    }

    /**
     * Stored activation string that isProductActivated() decrypts and verifies; "" when absent.
     */
    public String getAchievedIdentify() {
        return mPreferences.getString("###$aa%$$8###", "");
    }

    /** Easy网络授权验证码 */
    public String getSdkAuthIdentify () {
        return mPreferences.getString("###easyconn###", "");
    }

    public void saveProductCode2SystemProperty (String productCode) {
        MirrorSystemProperties.setSystemProperty(SpeedPlayConstants.getSYSTEM_PROP_ACTIVATE_PACKAGE(), productCode);
        // The same code is written to three properties; getProductActivatedCombo() reads back only
        // the first.
        MirrorSystemProperties.setSystemProperty("com.quatetec.speedplay.active", productCode);
        MirrorSystemProperties.setSystemProperty(CompetorConstants.SYSTEM_PROP_ACTIVATE_PACKAGE,productCode);
    }

    public String getProductActivatedCombo() {
        return MirrorSystemProperties.getSystemProperty(SpeedPlayConstants.getSYSTEM_PROP_ACTIVATE_PACKAGE(), "");
    }

    public String getSpeedPlayPersistProductConfig () {
        return mPreferences.getString("###product#list#speedplay###", "");
    }

    public String getTerminalPersistProductConfig () {
        return mPreferences.getString("###product#list#terminal###", "");
    }

    public String getWifiApSsid () {
        return mPreferences.getString("###apssid###", "");
    }

    public String getWifiApPassword () {
        return mPreferences.getString("###appassword###", "");
    }

    /**
     * Every failure ends in false, including exceptions from decryption, splitting or the explicit
     * throws below, all caught at the end.
     */
    private boolean isProductActivated() {
        try {
            String achievedIdentify = getAchievedIdentify();
            if (TextUtils.isEmpty(achievedIdentify)) {
                return false;
            }

            // The decrypted text must split into at least five ':'-separated fields, or indexing
            // throws and the method returns false. For "id:dev:wl:t:s", the signature "s" must
            // verify against the text "id:dev:wl:t".
            String decryptStr = RsaUtils.decrypt(achievedIdentify);

            String stringArr[]  = decryptStr.split(":");

            String id = stringArr[0];
            String deviceId = stringArr[1];
            String productType = stringArr[2];
            String timeField = stringArr[3];
            String sign = stringArr[4];

            if (!RsaUtils.verify(id+":" + deviceId+":" +productType+":"+timeField, sign)) {
                Log.d("auth","验证签名错误，无效的激活文件");
                throw new IllegalArgumentException("验证签名错误，无效的激活文件");
            }

            // A device id that differs from getMfiUuid(), or a null UUID, throws here; an empty
            // UUID that equals an empty device id throws at the next check instead.
            if (!deviceId.equals(SpeedPlayManager.getInstance().getMfiUuid())) {
                Log.d("auth","验证签名错误，设备ID不一致");
                throw new IllegalArgumentException("验证签名错误，设备ID不一致");
            }

            boolean isMfiUuidEqualDeviceId = false;

            String mfiUuid = SpeedPlayManager.getInstance().getMfiUuid();
            if (TextUtils.isEmpty(mfiUuid)) {
                throw new IllegalArgumentException("未获取到车机mfi uuid设备码");
            } else {
                if (mfiUuid.equals(deviceId)) {
                    isMfiUuidEqualDeviceId = true;
                } else {
                    throw new IllegalArgumentException("车机mfi uuid设备码与授权的设备id不一致");
                }
            }

            // When EasyConnectManager reports the service jar is in use, an unauthorized
            // EasyServiceManager state blocks activation even with a valid signature.
            if (EasyConnectManager.getInstance().isUseEasyServiceJar()) {
                if (EasyServiceManager.getInstance().isEasyServiceUnauth()) {
                    return false;
                }
            }

            if (isMfiUuidEqualDeviceId) {
                Log.d("auth","有效授权 ->设备ID:" + deviceId+ " productType: " + productType);
                // Side effect: the product type field becomes the activated code that
                // ProductManager's is*Activated checks read, so each passing OEM disable check
                // refreshes it.
                SpeedPlayManager.getInstance().setActivatedProductCode(productType);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取显示区域宽高
     */
    public int getRenderSurfaceWidth() {
        // A configured width of 0 or less falls back to the physical screen width.
        int width = CarplayConfUtil.getInstance().getIntFromMap("CARPLAY_DISPLAY_VIDEO_WIDTH");
        if (width <= 0) {
            width = PhoneUtil.getInstance().getScreenWidth();
        }

        return width;
    }

    public int getRenderSurfaceHeight() {
        int height = CarplayConfUtil.getInstance().getIntFromMap("CARPLAY_DISPLAY_VIDEO_HEIGHT");

        if (height <= 0) {
            height = PhoneUtil.getInstance().getScreenHeight();
        }

        // Reads the full-screen flag through SpeedPlayManager's Settings, not this instance.
        // Example: configured height 0, screen height 720 and status bar 40 with full screen off
        // give 680.
        if (!SpeedPlayManager.getInstance().getSettings().isFullScreenDisplay()) {
            height -= PhoneUtil.getInstance().getStatusBarHeight(GlobalTool.getInstance().getContext());
        }

        return height;
    }

    public String getCarLogoPath() {
        // Returns "" when no logo path is stored.
        return mPreferences.getString("car_logo","");
    }

}
