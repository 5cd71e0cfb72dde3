/*
 * Provides one shared instance that derives per-customer behavior from system properties and the
 * service's manifest meta-data. Each getter reads its inputs again on every call, so a changed
 * property takes effect on the next call. getWifiApMacConfigPath combines the customer id, the
 * platform name and a second property to choose which interface's address file to use, and
 * getSubCustomer reads a meta-data value from the package manager.
 */
package org.cyveria.mirror.headunit;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

import org.cyveria.mirror.core.MirrorService;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;

/**
 * Resolves the customer identity and per-solution paths and switches. The customer id is read from
 * sys.quatetec.custom on every call and is "" when unset.
 */
public class SolutionManager {
    private static final String TAG = "SolutionManager";
    private static volatile SolutionManager instance;
    private static final Object mLock = new Object();
    private SolutionManager(){}


    /**
     * The instance field is volatile, so the double-checked lock publishes a fully built object to
     * other threads.
     */
    public static SolutionManager getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new SolutionManager();
                }
            }
        }
        return instance;
    }

    public String getCustomerId() {
        String value = MirrorSystemProperties.getSystemProperty("sys.quatetec.custom", "");
        return value;
    }

    /**
     * wifi ap网络mac地址配置文件路径
     */
    public String getWifiApMacConfigPath() {
        String platform = PlatformName.getPlatformName();
        String customer = SolutionManager.getInstance().getCustomerId();
        String sdcardId = MirrorSystemProperties.getSystemProperty("sys.quatetec.reverse.custom", "");


        // The default is the ap0 interface. wlan1 is used for HENG_CHANG_TONG on the "trinket"
        // platform, or for any customer whose second property is "sd_msm2290" or "sd_msm6125";
        // HENG_CHANG_TONG on another platform still reaches that second test.
        String result = "sys/class/net/ap0/address";
        if (SolutionName.HENG_CHANG_TONG.equals(customer) && platform.equals("trinket")) {
            result = "sys/class/net/wlan1/address";
        } else {
            if (sdcardId.equals("sd_msm2290") || sdcardId.equals("sd_msm6125")) {
                result = "sys/class/net/wlan1/address";
            }
        }
        return result;
    }

    /**
     * SD方案的蓝牙上下线事件是否允许启动SpeedPlay
     */
    public boolean isSdCarplayBluetoothEventAllowed() {
        // Returns true for every customer; the HENG_CHANG_TONG branch gives the same answer as the
        // fallthrough.
        String customer = SolutionManager.getInstance().getCustomerId();

        if (SolutionName.HENG_CHANG_TONG.equals(customer)) {
            return true;
        }

        return true;
    }

    public static String getSubCustomer(Context context){
        String customer = "";
        try {
            ComponentName cn = new ComponentName(context, MirrorService.class);
            // Reads the "sub_customer" meta-data of the MirrorService entry; a missing or empty
            // value and a NameNotFoundException all yield "".
            ServiceInfo info = context.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
            customer = info.metaData.getString("sub_customer");
            if (customer == null || TextUtils.isEmpty(customer)){
                customer = "";
            }
            Log.e(TAG,"subCustomer="+customer);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return customer;
    }

}
