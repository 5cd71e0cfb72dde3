/*
 * Walks a phone-sized screen with real touch events. tap and press build a down and an up
 * MotionEvent at a control's middle and dispatch them to the root view of that control's window,
 * so each touch goes through the same hit testing a finger would. Before each touch,
 * assertReachable checks that the control is shown, sized, shows something and fits both its
 * window and the screen, then returns the point to touch. The activity field is set at the start
 * of the test and read by every helper, so they work only after AppHost.start.
 */
package com.quatetec.speedplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveria.speedplay.fragment.AboutFragment;
import com.cyveria.speedplay.fragment.DownloadMirrorLinkFragment;
import com.cyveria.speedplay.fragment.HelpAppleFragment;
import com.cyveria.speedplay.fragment.MainFragment;
import com.cyveria.speedplay.fragment.SettingFragment;
import com.quatetec.speedplay.ui.MainActivity;

import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.util.PreferenceUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * On a phone of 360 by 740 dp, every screen and dialog within three touches of the start is walked
 * by touches on its window; each control touched is shown, has a size and its word or picture,
 * lies inside its window and the screen, and does its job.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", shadows = PhoneScreenWalkTest.JavaIoClose.class)
public class PhoneScreenWalkTest {

    /**
     * The host's part: the framework closes a file it opened (BitmapFactory.decodeFile, as Settings
     * does on resume) through a Robolectric hook that needs java.io opened to it, which this JVM
     * doesn't; this closes the same descriptor through java.io.
     */
    @Implements(className = "libcore.io.IoBridge", isInAndroidSdk = false)
    public static class JavaIoClose {
        /**
         * Closes the descriptor through a FileInputStream wrapped around it, in place of the
         * framework's close. A null or invalid descriptor is skipped.
         */
        @Implementation
        protected static void closeAndSignalBlockedThreads(FileDescriptor fd) throws IOException {
            if (fd != null && fd.valid()) {
                new FileInputStream(fd).close();
            }
        }
    }

    /**
     * Set by the test before any helper runs; current, tap, press and assertReachable read the
     * page, window and screen size from it.
     */
    private MainActivity activity;

    @Test
    public void everyControlWithinThreeTouchesIsOnTheScreenAndTakesItsTouch() {
        activity = AppHost.start(null).get();

        // The activation dialog must be up right after start. A touch at -40,-40 on its decor view
        // lies outside the dialog's window, and that must dismiss it.
        Dialog activate = ShadowDialog.getLatestDialog();
        assertTrue(activate.isShowing());
        assertReachable(activate.getWindow().getDecorView(), activate.findViewById(R.id.tv_warnContent));
        assertReachable(activate.getWindow().getDecorView(), activate.findViewById(R.id.btn_retry));
        touch(activate.getWindow().getDecorView(), -40, -40, 0);
        assertFalse("a touch outside closes the activation dialog", activate.isShowing());

        tap(null, R.id.ll_setting);
        assertSame(SettingFragment.getInstance(), current());
        // Each switch is checked by reading its value before the tap and expecting a different one
        // after, so any stored starting state works. -1 is the default returned when a preference
        // key is absent.
        boolean wired = MirrorSDKManager.getInstance().isWiredAutoConnect();
        tap(null, R.id.ib_autoConnect);
        assertNotEquals(wired, MirrorSDKManager.getInstance().isWiredAutoConnect());
        boolean wireless = MirrorSDKManager.getInstance().isWirelessAutoConnect();
        tap(null, R.id.ib_autoLinkWlCarplay);
        assertNotEquals(wireless, MirrorSDKManager.getInstance().isWirelessAutoConnect());
        int hide = PreferenceUtil.getInstance().getInt("settings_auto_hide_on_disconnect", -1);
        tap(null, R.id.ib_autoHideOnDisconnect);
        assertNotEquals(hide, PreferenceUtil.getInstance().getInt("settings_auto_hide_on_disconnect", -1));
        int high = PreferenceUtil.getInstance().getInt("settings_high_pixel", -1);
        tap(null, R.id.ib_hyperPixel);
        assertNotEquals(high, PreferenceUtil.getInstance().getInt("settings_high_pixel", -1));
        // The driver side is read back as stored values: 1 after the right tap, 0 after the left.
        tap(null, R.id.tv_driverRight);
        assertEquals(1, PreferenceUtil.getInstance().getInt("settings_driver_position", -1));
        tap(null, R.id.tv_driverLeft);
        assertEquals(0, PreferenceUtil.getInstance().getInt("settings_driver_position", -1));
        int[] gains = {R.id.tv_gainOne, R.id.tv_gainTwo, R.id.tv_gainThree, R.id.tv_gainFour, R.id.tv_gainFive};
        // Level n taps gains[n - 1], so tv_gainThree must store 3, and after the five taps 5 is
        // stored.
        for (int level = 1; level <= gains.length; level++) {
            tap(null, gains[level - 1]);
            assertEquals(level, PreferenceUtil.getInstance().getInt("settings_microphone_gain", -1));
        }
        // The phone mirror switch raises a dialog. Only its right button is checked for reach, and
        // a tap on the left button must close the dialog.
        tap(null, R.id.ib_usePhoneMirror);
        Dialog mirror = ShadowDialog.getLatestDialog();
        assertTrue(mirror.isShowing());
        assertReachable(mirror.getWindow().getDecorView(), mirror.findViewById(R.id.right));
        tap(mirror, R.id.left);
        assertFalse(mirror.isShowing());
        tap(null, R.id.cl_download);
        assertSame(DownloadMirrorLinkFragment.getInstance(), current());
        tap(null, R.id.cl_back);
        assertSame(SettingFragment.getInstance(), current());
        tap(null, R.id.cl_back);
        assertSame(MainFragment.getInstance(), current());

        tap(null, R.id.ll_about);
        assertSame(AboutFragment.getInstance(), current());
        // A press held for 1000 ms on the device id raises the password dialog, and its left
        // button closes it.
        press(R.id.tv_deviceId);
        Dialog undo = ShadowDialog.getLatestDialog();
        assertTrue(undo.isShowing());
        assertReachable(undo.getWindow().getDecorView(), undo.findViewById(R.id.et_password));
        assertReachable(undo.getWindow().getDecorView(), undo.findViewById(R.id.right));
        tap(undo, R.id.left);
        assertFalse(undo.isShowing());
        // Activate on About must lead back to home here.
        tap(null, R.id.btn_active);
        assertSame(MainFragment.getInstance(), current());

        tap(null, R.id.ll_help);
        assertSame(HelpAppleFragment.getInstance(), current());
        tap(null, R.id.cl_back);
        assertSame(MainFragment.getInstance(), current());
    }

    /**
     * The page the activity's fragment manager shows now. tap and press cast it to Fragment to
     * search its view.
     */
    private Object current() {
        return activity.getSpeedPlayFragmentManager().getCurrentFragment();
    }

    /** A touch on the control's middle, on its window (the activity's when dialog is null). */
    private void tap(Dialog dialog, int id) {
        View root = dialog == null ? activity.getWindow().getDecorView() : dialog.getWindow().getDecorView();
        // For the activity, the control is looked up in the current page's view so a hidden page's
        // control with the same id is not picked; for a dialog, in its own decor view. The middle
        // is in window coordinates, the space the root receiving the events uses.
        int[] middle = assertReachable(root, (dialog == null ? ((Fragment) current()).getView() : root).findViewById(id));
        touch(root, middle[0], middle[1], 50);
    }

    /** A long press on the control's middle, on the activity's window. */
    private void press(int id) {
        View root = activity.getWindow().getDecorView();
        int[] middle = assertReachable(root, ((Fragment) current()).getView().findViewById(id));
        // Holding 1000 ms lets the framework's long press timeout pass before the up event.
        touch(root, middle[0], middle[1], 1000);
    }

    /**
     * Sends a down event, lets the main looper run for heldMillis of looper time, then sends an up
     * event at the same point. Both events share the down time, as one gesture does. The last 500
     * ms idle lets clicks, page switches and dialog changes posted by the gesture run before the
     * caller asserts.
     */
    private static void touch(View root, int x, int y, long heldMillis) {
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(heldMillis));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
    }

    /**
     * The control is shown with a size and its word or picture (a field, room to type), inside its
     * window and the screen; returns its middle in the window.
     */
    private int[] assertReachable(View root, View view) {
        // Idling first lets pending layout finish, so sizes and positions are current.
        ShadowLooper.idleMainLooper();
        // Every failure message is labelled with the control's resource entry name, so a control
        // without a resource id fails here with an exception.
        String name = view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is shown", view.isShown());
        assertTrue(name + " has a size: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name + " shows a word or a picture", showsSomething(view));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int[] screen = new int[2];
        view.getLocationOnScreen(screen);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        String where = name + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight();
        // Both bounds checks add size to position: a 200 px wide view at x 250 ends at 450, which
        // must not exceed the window's width, nor, from its screen position, the screen's.
        assertTrue(where + " lies inside its window " + root.getWidth() + "x" + root.getHeight(),
                at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
        assertTrue(where + " lies on the screen", screen[0] >= 0 && screen[1] >= 0
                && screen[0] + view.getWidth() <= screenWidth && screen[1] + view.getHeight() <= screenHeight);
        // Halving is integer division: a 101 px wide view at x 10 gives a middle x of 60.
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /**
     * Searches the view and, for a group, its children depth first. It succeeds on the first
     * visible text view with text, image view with a drawable, or edit text at least 100 px wide.
     * A view that is not VISIBLE, or a group whose children all fail, shows nothing.
     */
    private static boolean showsSomething(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // An EditText is also a TextView, so an empty field passes only through the width rule,
        // which stands for room to type.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof EditText && view.getWidth() >= 100) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsSomething(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
