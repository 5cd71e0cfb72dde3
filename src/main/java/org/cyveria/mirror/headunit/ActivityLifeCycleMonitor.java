/*
 * Forwards each Android activity lifecycle callback to the HeadUnitShadowManager singleton, but
 * only while the phone mirroring system property is switched on. The property is read again on
 * every callback, so a change takes effect at the next lifecycle event without re-registering the
 * monitor. The class keeps no state of its own.
 */
package org.cyveria.mirror.headunit;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cyveria.android.mirrorlink.HeadUnitShadowManager;

import org.cyveria.mirror.support.tool.MirrorSystemProperties;

/**
 * 主要负责监听Activity的生命周期
 */
public class ActivityLifeCycleMonitor implements Application.ActivityLifecycleCallbacks {
	
	/**
     * 是否启用手机镜像功能（系统属性为"1"时启用）
     */
	public boolean isUseMirrorLinkFunction() {
    	// Only the exact string "1" enables mirroring. A missing property falls back to "0", and
    	// any other value, such as "true", counts as disabled.
    	return "1".equals(MirrorSystemProperties.getSystemProperty("persist.sys.use.phone.mirror", "0"));
    }

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Each callback checks the property separately, so switching it off partway through can
		// pass the manager a created event with no matching destroyed event.
		if (isUseMirrorLinkFunction()) {
			HeadUnitShadowManager.getInstance().onActivityCreated(activity, savedInstanceState);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (isUseMirrorLinkFunction()) {
			HeadUnitShadowManager.getInstance().onActivityStarted(activity);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (isUseMirrorLinkFunction()) {
			HeadUnitShadowManager.getInstance().onActivityResumed(activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (isUseMirrorLinkFunction()) {
			HeadUnitShadowManager.getInstance().onActivityPaused(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (isUseMirrorLinkFunction()) {
			HeadUnitShadowManager.getInstance().onActivityStopped(activity);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		if (isUseMirrorLinkFunction()) {
			HeadUnitShadowManager.getInstance().onActivitySaveInstanceState(activity, outState);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (isUseMirrorLinkFunction()) {
			HeadUnitShadowManager.getInstance().onActivityDestroyed(activity);
		}
	}

}
