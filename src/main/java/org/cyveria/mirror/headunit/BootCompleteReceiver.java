/*
 * Handles the boot-completed broadcast by marking the mirroring solution as entered. When the
 * CarPlay running condition is invalid it calls checkSdCarplay, and when no MFi UUID is stored it
 * asks for one. The work is posted to SpeedPlayManager's work handler so that onReceive returns
 * quickly, and the action is captured as final so the runnable can use it.
 */
package org.cyveria.mirror.headunit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyveria.carplayjni.CarplayCmdSender;
import com.cyveria.carplayjni.CarplayManager;

import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.util.LogUtils;

public class BootCompleteReceiver extends BroadcastReceiver {
	private static final String TAG = "BootCompleteReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		// A broadcast with no action is dropped before anything is posted.
		if (TextUtils.isEmpty(action)) {
			return;
		}

		SpeedPlayManager.getInstance().getWorkHandler().post(new Runnable() {
			@Override
			public void run() {
				LogUtils.tagLog(TAG, "receive action: " + action);
				if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
					// 进入solution action
					LogUtils.tagLog(TAG, "receive ACTION_BOOT_COMPLETED");
					MirrorSDKManager.getInstance().setSolutionActionEnter(true);

					// CarPlay运行条件无效时，检查sd CarPlay
					if (!CarplayManager.getInstance().isValidCarplayRunningCondition()) {
						CarplayCmdSender.getInstance().checkSdCarplay();
					}

					if (TextUtils.isEmpty(SpeedPlayManager.getInstance().getMfiUuid())) {
						CarplayCmdSender.getInstance().getMfiUuid();
					}
				}
			}
		});

	}

}
