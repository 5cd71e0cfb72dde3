/*
 * Holds the names of system properties that switch mirroring features on or off, such as automatic
 * phone connection, audio focus requests, CarPlay and Android Auto. Most of the names include the
 * name or package name returned by NameMatcher. They are therefore built once, when the class is
 * initialized, and NameMatcher must already be usable at that point.
 */
package org.cyveria.mirror.headunit;

import org.cyveria.mirror.sdk.NameMatcher;

/**
 * The first two keys are fixed, while the rest depend on NameMatcher. For example, the CarPlay
 * disable key is "persist.sys." followed by the matched name and ".cp.disa".
 */
public class CompetorConstants {

	/** 是否需需要自动连接手机 */
	public static final String SYSTEM_PROP_PHONE_AUTO_CONNECTION = "persist.sys.phone.auto.connection";

	/** 是否需要在speedplay前台运行时间请求音频焦点 */
	public static final String SYSTEM_PROP_REQUEST_AF_ON_FOREGROUND = "rw.speedplay.foreground.reqaf";

	/** 是否不需要在speedplay前台运行时间请求音频焦点 */
	public static final String SYSTEM_PROP_DONOT_REQUEST_AF = "rw." + NameMatcher.getInstance().getName() + ".foreground.donotreqaf";

	/**
	 * 设置属性，禁用CarPlay
	 */
	public static final String SYSTEM_PROP_DISABLE_CARPLAY = "persist.sys." + NameMatcher.getInstance().getName() + ".cp.disa";

	/**
	 * 设置属性，禁用Android Auto
	 */
	public static final String SYSTEM_PROP_DISABLE_ANDROID_AUTO = "persist.sys." + NameMatcher.getInstance().getName() + ".auto.disa";

	/**
	 * 是否允许SpeedPlay后台启动（iPhone USB）
	 */
	public static final String SYSTEM_PROP_BG_SPEEDPLAY_CANSTART_IPHONE_USB = "persist.sys." + NameMatcher.getInstance().getName() + ".canstart";

	/**
	 * 设置属性，禁用 Wireless CarPlay 后台连接
	 */
	public static final String SYSTEM_PROP_BG_SPEEDPLAY_CANSTART_IPHONE_BT = "persist.sys." + NameMatcher.getInstance().getName() + ".wcp.bgc.disa";

	/**
	 * 设置属性，禁止SpeedPlay自动显示
	 */
	public static final String SYSTEM_PROP_BG_SPEEDPLAY_AUTO_DISPLAY = "persist.sys." + NameMatcher.getInstance().getName() + ".autod.disa";

	/**
	 * 设置属性，禁用 Wired CarPlay
	 */
	public static final String SYSTEM_PROP_DISABLE_WIRED_CARPLAY = "persist.sys." + NameMatcher.getInstance().getName() + ".cp.wired.disa";

	/**
	 * This key and the next one start with the package name instead of the "persist.sys." or "rw."
	 * prefixes the other keys use.
	 */
	public static final String SYSTEM_PROP_MPU_SUPPORT_MODE = NameMatcher.getInstance().getPackageName()+".mode.support";

	public static final String SYSTEM_PROP_MPU_SUPPORT_CUSTOMER_OPTION = NameMatcher.getInstance().getPackageName()+".mode.spec";

	/**
	 * speedplay的mpu激活使用
	 */
	public static final String SYSTEM_PROP_ACTIVATE_PACKAGE = "persist.sys." + NameMatcher.getInstance().getName() + ".mode.registed";

}
