package org.cyveria.mirror.touch;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.cyveria.android.auto.AndroidAutoManager;
import com.cyveria.android.mirrorlink.MirrorLinkManager;
import com.cyveria.baidu.carlife.CarlifeManager;
import com.cyveria.carplayjni.CarplayManager;

import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.sdk.MirrorSDKManager;

/**
 * Takes the touches on the projection surface to the SDK's touch listeners and to the session
 * of the current phone mode.
 */
public class TouchListenerManager {

    private static TouchListenerManager sInstance;

    public static synchronized TouchListenerManager getInstance() {
        if (sInstance == null) {
            sInstance = new TouchListenerManager();
        }
        return sInstance;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(SurfaceView surfaceView) {
        if (surfaceView == null) {
            return;
        }
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return dispatchTouch(event);
            }
        });
    }

    public boolean dispatchTouch(MotionEvent event) {
        for (MirrorOnTouchListener l : MirrorSDKManager.getInstance().getMirrorTouchListeners()) {
            l.onTouchEvent(event);
        }
        String mode = SpeedPlayManager.getInstance().getPhoneMode();
        int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (SpeedPlayManager.PHONE_MODE_CARPLAY_WIRED.equals(mode) || SpeedPlayManager.PHONE_MODE_CARPLAY_WIRELESS.equals(mode)) {
            CarplayManager.CarplayRequester requester = CarplayManager.getInstance().getCarplayRequester();
            if (requester == null) {
                return false;
            }
            boolean down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            if (event.getPointerCount() > 1) {
                boolean secondDown = down && !(action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 1);
                boolean firstDown = down && !(action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0);
                requester.sendMulPtrTouchscreen((byte) 0, (short) event.getX(0), (short) event.getY(0), firstDown,
                        (byte) 1, (short) event.getX(1), (short) event.getY(1), secondDown);
            } else {
                requester.sendSingleTouchscreen((short) x, (short) y, down);
            }
            return true;
        } else if (SpeedPlayManager.PHONE_MODE_AUTO_WIRED.equals(mode) || SpeedPlayManager.PHONE_MODE_AUTO_WIRELESS.equals(mode)) {
            AndroidAutoManager.getInstance().getAndroidAutoRequester().sd_auto_interface_send_touch_event(action, x, y);
            return true;
        } else if (SpeedPlayManager.PHONE_MODE_CARLIFE_WIRED.equals(mode) || SpeedPlayManager.PHONE_MODE_CARLIFE_WIRELESS.equals(mode)) {
            CarlifeManager.CarlifeRequester requester = CarlifeManager.getInstance().getCarlifeRequester();
            if (requester != null) {
                requester.ctrlTouchAction(action, x, y);
            }
            return requester != null;
        } else if (SpeedPlayManager.PHONE_MODE_MIRRORLINK_WIRED.equals(mode) || SpeedPlayManager.PHONE_MODE_MIRRORLINK_WIRELESS.equals(mode)) {
            MirrorLinkManager.getInstance().getMirrorLinkRequester().send_touch_event(action, event.getPointerId(0),
                    event.getX(), event.getY(), event.getPointerCount());
            return true;
        }
        return false;
    }
}
