/*
 * Shows short or long toasts with a custom layout in the top right corner. It uses the application
 * context, so it can be called without an Activity. Each show creates a new Toast and keeps only
 * the latest one in the static field, so hide cancels only the most recent toast.
 */
package com.cyveria.speedplay.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveria.speedplay.R;
import com.cyveria.speedplay.ui.BaseApplication;

public class IToast {

    private static Toast toast;

    public static void show(String string) {
        show(string, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(String string, int length) {
        BaseApplication application = BaseApplication.getApplication();
        // The layout_toast layout must contain a TextView with id content, or the cast or the
        // setText call fails.
        View toastView = LayoutInflater.from(application).inflate(R.layout.layout_toast, null);
        TextView locationView = (TextView) toastView.findViewById(R.id.content);
        locationView.setText(string);
        toast = new Toast(application);
        // END follows the layout direction, so in right-to-left locales the toast appears on the
        // left.
        toast.setGravity(Gravity.TOP | Gravity.END, 0, 20);   // 位置右上 x偏移0 y偏移20
        toast.setDuration(length);
        toast.setView(toastView);
        toast.show();
    }

    public static void hide() {
        if(toast!=null){
            try {
                // Any exception from cancel is ignored, so hide never throws.
                toast.cancel();
            }catch (Exception e){

            }

        }
    }
}
