/*
 * Holds string identifiers for a set of board platforms and reads the device model and board
 * platform from system properties. Each getter tries a property with a ".nwd" suffix first and
 * falls back to the plain property.
 */
package org.cyveria.mirror.headunit;

import android.text.TextUtils;

import org.cyveria.mirror.support.tool.MirrorSystemProperties;

public class PlatformName {

    /**
     * Plain string values; nothing in this class compares them with the getters' results.
     */
    public static final String MTK_6768 = "mt6768";
    public static final String ZHAN_XUN_8541 = "8541c";
    public static final String ZHAN_XUN_9853I = "sp9853i_1h10_vmm";
    public static final String ZHAN_XUN_UMS512 = "ums512_1h10_Natv";
    public static final String ZHAN_XUN_9863 = "sp9863a";
    public static final String GAO_TONG_MSM8953 = "msm8953";
    public static final String GAOTONG_6125= "QCM6125";
    public static final String ATC_8257 = "ac8257";
    public static final String ATC_8227L = "ac8227l";
    public static final String MTK_825X_PRO = "825X_Pro";
    public static final String GAO_TONG_MSM8917 = "msm8917";
    public static final String GAO_TONG_TRINKET = "trinket";
    public static final String GAO_TONG_MSM8937 = "msm8937";
    public static final String GAO_TONG_2290 = "bengal";
    public static final String QUAN_ZHI_T5 = "QUAD-CORE T507";//全志quad-core T507
    //全志quad-core A133
    public static final String QUAN_ZHI_A133 = "QUAD-CORE A133";
    //全志QUAD-CORE T3
    public static final String QUAN_ZHI_T3P = "QUAD-CORE T3";
    //全志t3
    public static final String QUAN_ZHI_T3 = "t3";

    public static final String RK_3368 = "3368";
    public static final String RK_3399 = "3399";

    /**
     * Reads "ro.product.model.nwd" with an empty default. When the getter returns an empty or null
     * result, it reads "ro.product.model" instead and returns that value unchanged.
     */
    public static String getModelName() {
        String modelName = MirrorSystemProperties.getSystemProperty("ro.product.model.nwd", "");
        if (TextUtils.isEmpty(modelName)) {
            modelName = MirrorSystemProperties.getSystemProperty("ro.product.model", "");
        }
        return modelName;
    }

    /**
     * Same two-step lookup as getModelName, for "ro.board.platform.nwd" and then
     * "ro.board.platform". TextUtils.isEmpty treats null and "" the same way.
     */
    public static String getPlatformName() {
        String platformName = MirrorSystemProperties.getSystemProperty("ro.board.platform.nwd", "");
        if (TextUtils.isEmpty(platformName)) {
            platformName = MirrorSystemProperties.getSystemProperty("ro.board.platform", "");
        }
        return platformName;
    }

}
