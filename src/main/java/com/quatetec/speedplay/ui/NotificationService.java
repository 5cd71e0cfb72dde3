/*
 * Runs a started, unbound service that moves itself to the foreground when created, showing a
 * "Calling" notification that opens MainActivity when tapped. Callers use startNotify and
 * stopNotify, which start or stop it by explicit intent and only log failures.
 */
package com.quatetec.speedplay.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quatetec.speedplay.R;

public class NotificationService extends Service {
	private static final String TAG = "NotificationService";
	/**
	 * A string resource ID reused as the notification ID passed to cancel in onDestroy.
	 */
	private int NOTIFICATION = R.string.calling;
	private NotificationManager notificationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		String NOTIFICATION_SERVICE = Context.NOTIFICATION_SERVICE;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Log.d(TAG,"NotificationService onCreate");
		showNotification();
	}

	/**
	 * Keeps Service's default restart behaviour; the notification is posted only in onCreate, so
	 * repeated startNotify calls do not post it again.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void showNotification() {
		// The package name doubles as the channel ID, giving the app a single channel.
		String channelId = getPackageName();
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder;
		// From Android O a notification must name a channel, so the channel is registered first;
		// registering an existing ID again keeps its settings apart from the name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = "Phone";
			NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
			channel.enableLights(false);
			channel.setShowBadge(false);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationManager.createNotificationChannel(channel);
			builder = new NotificationCompat.Builder(this).setChannelId(channelId);
		} else {
			builder = new NotificationCompat.Builder(this);
		}

		builder.setContentTitle("Calling")
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentIntent(pendingIntent)
				.build();
		// Uses foreground ID 1, so the notification stays as long as the service runs in the
		// foreground.
		startForeground(1, builder.build());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		notificationManager.cancel(NOTIFICATION);
		Log.d(TAG,"NotificationService onDestroy");
	}


	/**
	 * Starts the foreground notification service.
	 */
	static public void startNotify(Context ctx) {
		// startService can throw, for instance when newer Android versions refuse a start from the
		// background; the error is only logged, so callers get no signal of failure.
		try {
			Intent intent = new Intent();
			intent.setClass(ctx, NotificationService.class);
			ctx.startService(intent);
		} catch (Exception ex) {
			Log.e(TAG, "startNotify error=" + ex.toString());
		}
	}

	/**
	 * Stops the foreground notification service.
	 */
	static public void stopNotify(Context ctx) {
		try {
			Intent intent = new Intent();
			intent.setClass(ctx, NotificationService.class);
			ctx.stopService(intent);
		} catch (Exception ex) {
			Log.e(TAG, "stopNotify error=" + ex.toString());
		}
	}

}
