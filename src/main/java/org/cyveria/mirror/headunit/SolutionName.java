/*
 * Holds the customer id strings compared with SolutionManager.getCustomerId(), plus a nested set
 * of sub-customer ids. In the code here, HENG_CHANG_TONG is the one that selects behavior: the
 * disable switch, the auto-connect rule and the access point interface. Matching uses equals, so a
 * property must hold the exact text, including case.
 */
package org.cyveria.mirror.headunit;

public class SolutionName {
    public final static String ZHANG_XUN = "zhangxun";

    public final static String QI_DING = "qiding";

    public final static String DING_WEI = "dingwei";

    public final static String TENG_SHI = "tengshi";

    public final static String CHANG_MEI = "changmei";

    public final static String JING_AN_CHI = "jinganchi";

    public final static String LANJING_ZHILIAN = "lanjingzhilian";

    public final static String LIAN_JU = "lianju";

    public final static String WEI_YI_DE = "weiyide";

    /**
     * Settings and SolutionManager compare against this value, so changing it changes which
     * devices get the customer-specific branches.
     */
    public final static String HENG_CHANG_TONG = "hengchangtong";

    public final static String KE_SAI_WEI = "kesaiwei";

    public final static String QUATETEC1 = "quatetec1";

    public final static String SI_NUO_WEI = "sinuowei";

    public final static String SI_NUO_WEI_RK = "sinuowei_rk";

    public final static String GUANG_HE_TONG = "guanghetong";

    public final static String NUO_WEI_DA_AM = "nwd_am";

    public final static String NUO_WEI_DA = "nwd";

    public final static String BO_HUI_DA = "bohuida";

    public final static String TIAN_YU = "tianyu";

    public final static String XIN_CHI = "xinchi";

    public final static String ZE_DONG = "zedong";

    public final static String XIN_LIAN = "xinlian";

    public final static String XIAO_QIANG_ZN = "xiaoqiang";

    public final static String ZHONG_HONG = "zhonghong";

    public final static String ZHTD = "zhtd";

    public final static String ZHUO_XING_WEI = "zhuoxw";

	/**
	 * 定制
	 */
	public interface SubCustomerName {
		/**
		 * Holds the same text as the outer ZHONG_HONG, so both constants match the same string.
		 */
		public final static String ZHONG_HONG = "zhonghong";
		public final static String JIN_TAI_YI = "jintaiyi";
		public final static String KEYLAIDE_MYCAR = "kelaide_mycar";
		public final static String BI_NA_RUI = "binarui";
		public final static String QI_CHENG = "qicheng";


		public final static String AN_CHANGE_XING = "anchangxing";
	}
}
