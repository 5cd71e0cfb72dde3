/*
 * Provides key strings for head-unit settings and, for most keys, a getter that picks between this
 * class's key and the matching key in CompetorConstants. Each getter compares this app's package
 * name from NameMatcher with SpeedPlayManager's protocol action prefix name on every call, so the
 * chosen key follows whatever prefix is current. A match selects the CompetorConstants key.
 * Callers that need that choice must use the getters rather than the raw fields.
 */
package org.cyveria.mirror.headunit;

import org.cyveria.mirror.sdk.NameMatcher;

public class SpeedPlayConstants {
	
    /**
     * Code that reads these fields directly gets this class's value regardless of the package-name
     * comparison the getters make.
     */
    public static final String SYSTEM_PROP_DONOT_REQUEST_AF = "rw.speedplay.foreground.donotreqaf";
    public static final String SYSTEM_PROP_REQUEST_AF_ON_FOREGROUND = "rw.speedplay.foreground.reqaf";

    public static final String SYSTEM_PROP_DISABLE_ANDROID_AUTO = "persist.sys.speedplay.auto.disa";
	public static final String SYSTEM_PROP_DISABLE_CARPLAY = "persist.sys.speedplay.cp.disa";
	public static final String SYSTEM_PROP_DISABLE_WIRED_CARPLAY =  "persist.sys.speedplay.cp.wired.disa";
	public static final String SYSTEM_PROP_ACTIVATE_PACKAGE =  "com.quatetec.speedplay.active";
	
	public static final String SYSTEM_PROP_BG_SPEEDPLAY_CANSTART_IPHONE_USB = "persist.sys.speedplay.canstart";
	public static final String SYSTEM_PROP_BG_SPEEDPLAY_CANSTART_IPHONE_BT = "persist.sys.speedplay.wcp.bgc.disa";
	public static final String SYSTEM_PROP_BG_SPEEDPLAY_AUTO_DISPLAY = "persist.sys.speedplay.autod.disa";
	
	public static final String SYSTEM_PROP_MPU_SUPPORT_MODE = "com.quatetec.speedplay.mode.support";
	public static final String SYSTEM_PROP_MPU_SUPPORT_CUSTOMER_OPTION = "com.quatetec.speedplay.mode.spec";
	
	public static final String SYSTEM_PROP_PHONE_AUTO_CONNECTION = "persist.sys.phone.auto.connection";
	

    /**
     * Example: if getProtocolActionPrefixName returns exactly this app's package name, the result
     * is CompetorConstants.SYSTEM_PROP_DONOT_REQUEST_AF; any other value, including null, gives
     * "rw.speedplay.foreground.donotreqaf". A null package name from NameMatcher would throw a
     * NullPointerException on equals.
     */
    public static String getSYSTEM_PROP_DONOT_REQUEST_AF(){
       String providerName = SpeedPlayManager.getInstance().getProtocolActionPrefixName();
       String selfPackageName = NameMatcher.getInstance().getPackageName();
       if(selfPackageName.equals(providerName)){
          return CompetorConstants.SYSTEM_PROP_DONOT_REQUEST_AF;
       }else{
          return SYSTEM_PROP_DONOT_REQUEST_AF;
       }
    }

    /**
     * Both branches return the same key, so the result is "rw.speedplay.foreground.reqaf" whatever
     * the comparison gives; the lookups still run and still need a non-null package name.
     */
    public static String getSYSTEM_PROP_REQUEST_AF_ON_FOREGROUND(){
       String providerName = SpeedPlayManager.getInstance().getProtocolActionPrefixName();
       String selfPackageName = NameMatcher.getInstance().getPackageName();
       if(selfPackageName.equals(providerName)){
          return SYSTEM_PROP_REQUEST_AF_ON_FOREGROUND;
       }else{
          return SYSTEM_PROP_REQUEST_AF_ON_FOREGROUND;
       }
    }

	/**
	 * Same rule as getSYSTEM_PROP_DONOT_REQUEST_AF: a package-name match picks the
	 * CompetorConstants key, anything else gives "persist.sys.speedplay.cp.disa".
	 */
	public static String getSYSTEM_PROP_DISABLE_CARPLAY(){
		String providerName = SpeedPlayManager.getInstance().getProtocolActionPrefixName();
		String selfPackageName = NameMatcher.getInstance().getPackageName();
		if(selfPackageName.equals(providerName)){
			return CompetorConstants.SYSTEM_PROP_DISABLE_CARPLAY;
		}else{
			return SYSTEM_PROP_DISABLE_CARPLAY;
		}
	}
	
	public static String getSYSTEM_PROP_DISABLE_ANDROID_AUTO(){
		String providerName = SpeedPlayManager.getInstance().getProtocolActionPrefixName();
		String selfPackageName = NameMatcher.getInstance().getPackageName();
		if(selfPackageName.equals(providerName)){
			return CompetorConstants.SYSTEM_PROP_DISABLE_ANDROID_AUTO;
		}else{
			return SYSTEM_PROP_DISABLE_ANDROID_AUTO;
		}
	}
	
	/**
	 * Equality is exact and case-sensitive, so a prefix name that differs only in letter case from
	 * the package name still yields this class's key.
	 */
	public static String getSYSTEM_PROP_BG_SPEEDPLAY_CANSTART_IPHONE_USB(){
		String providerName = SpeedPlayManager.getInstance().getProtocolActionPrefixName();
		String selfPackageName = NameMatcher.getInstance().getPackageName();
		if(selfPackageName.equals(providerName)){
			return CompetorConstants.SYSTEM_PROP_BG_SPEEDPLAY_CANSTART_IPHONE_USB;
		}else{
			return SYSTEM_PROP_BG_SPEEDPLAY_CANSTART_IPHONE_USB;
		}
	}
	
	public static String getSYSTEM_PROP_BG_SPEEDPLAY_CANSTART_IPHONE_BT(){
		String providerName = SpeedPlayManager.getInstance().getProtocolActionPrefixName();
		String selfPackageName = NameMatcher.getInstance().getPackageName();
		if(selfPackageName.equals(providerName)){
			return CompetorConstants.SYSTEM_PROP_BG_SPEEDPLAY_CANSTART_IPHONE_BT;
		}else{
			return SYSTEM_PROP_BG_SPEEDPLAY_CANSTART_IPHONE_BT;
		}
	}
	
	public static String getSYSTEM_PROP_BG_SPEEDPLAY_AUTO_DISPLAY(){
		String providerName = SpeedPlayManager.getInstance().getProtocolActionPrefixName();
		String selfPackageName = NameMatcher.getInstance().getPackageName();
		if(selfPackageName.equals(providerName)){
			return CompetorConstants.SYSTEM_PROP_BG_SPEEDPLAY_AUTO_DISPLAY;
		}else{
			return SYSTEM_PROP_BG_SPEEDPLAY_AUTO_DISPLAY;
		}
	}

	/**
	 * Each call makes two fresh singleton lookups; callers that need one consistent key across
	 * several reads should fetch it once and keep it.
	 */
	public static String getSYSTEM_PROP_MPU_SUPPORT_MODE(){
		String providerName = SpeedPlayManager.getInstance().getProtocolActionPrefixName();
		String selfPackageName = NameMatcher.getInstance().getPackageName();
		if(selfPackageName.equals(providerName)){
			return CompetorConstants.SYSTEM_PROP_MPU_SUPPORT_MODE;
		}else{
			return SYSTEM_PROP_MPU_SUPPORT_MODE;
		}
	}
	
	public static String getSYSTEM_PROP_MPU_SUPPORT_CUSTOMER_OPTION(){
		String providerName = SpeedPlayManager.getInstance().getProtocolActionPrefixName();
		String selfPackageName = NameMatcher.getInstance().getPackageName();
		if(selfPackageName.equals(providerName)){
			return CompetorConstants.SYSTEM_PROP_MPU_SUPPORT_CUSTOMER_OPTION;
		}else{
			return SYSTEM_PROP_MPU_SUPPORT_CUSTOMER_OPTION;
		}
	}
	
	public static String getSYSTEM_PROP_DISABLE_WIRED_CARPLAY(){
		String providerName = SpeedPlayManager.getInstance().getProtocolActionPrefixName();
		String selfPackageName = NameMatcher.getInstance().getPackageName();
		if(selfPackageName.equals(providerName)){
			return CompetorConstants.SYSTEM_PROP_DISABLE_WIRED_CARPLAY;
		}else{
			return SYSTEM_PROP_DISABLE_WIRED_CARPLAY;
		}
	}
	

	/**
	 * Like the foreground request getter, this returns "persist.sys.phone.auto.connection" from
	 * both branches, so no CompetorConstants key is chosen for it.
	 */
	public static String getSYSTEM_PROP_PHONE_AUTO_CONNECTION(){
		String providerName = SpeedPlayManager.getInstance().getProtocolActionPrefixName();
		String selfPackageName = NameMatcher.getInstance().getPackageName();
		if(selfPackageName.equals(providerName)){
			return SYSTEM_PROP_PHONE_AUTO_CONNECTION;
		}else{
			return SYSTEM_PROP_PHONE_AUTO_CONNECTION;
		}
	}
	
	
	/**
	 * Its raw key lacks the persist.sys. prefix shared by most keys here; on a package-name match
	 * the CompetorConstants key is returned instead.
	 */
	public static String getSYSTEM_PROP_ACTIVATE_PACKAGE(){
		String providerName = SpeedPlayManager.getInstance().getProtocolActionPrefixName();
		String selfPackageName = NameMatcher.getInstance().getPackageName();
		if(selfPackageName.equals(providerName)){
			return CompetorConstants.SYSTEM_PROP_ACTIVATE_PACKAGE;
		}else{
			return SYSTEM_PROP_ACTIVATE_PACKAGE;
		}
	}	
}
