package com.quatetec.speedplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyveria.speedplay.ui.BaseApplication;
import com.cyveria.speedplay.ui.SpeedPlayService;
import com.quatetec.speedplay.ui.MainActivity;

import org.cyveria.mirror.core.DaemonService;
import org.cyveria.mirror.core.MirrorService;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric as the app's host: the application is already created (its main process); this
 * creates each service that the app binds, hands its binder to the app's own bind calls, and
 * launches MainActivity.
 */
public final class AppHost {

    /** The app's services that run, by class name. */
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();

    private AppHost() {
    }

    /**
     * Creates the bound services and hands their binders on: to the binds that the application
     * made while it was created (Robolectric answered those before any service existed), and to
     * every later bind. Then lets the app's pending work run.
     */
    public static void startServices() {
        // what the head unit's init script sets once its CarPlay daemon and storage are up
        ShadowSystemProperties.override("sys.quatetec.speedplay.init", "ok");
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        // the daemon first: MirrorService binds it while it is created
        serve(new Intent(app, DaemonService.class), DaemonService.class);
        IBinder mirror = serve(new Intent(pkg + "." + MirrorService.class.getSimpleName()).setPackage(pkg), MirrorService.class);
        // the daemon's bind when it restarts the core after the core's death
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(pkg + "." + MirrorService.class.getSimpleName())
                .setPackage(pkg).setClassName(pkg, MirrorService.class.getName()), new ComponentName(app, MirrorService.class), mirror);
        IBinder speedPlay = serve(new Intent(app, SpeedPlayService.class).setPackage(pkg), SpeedPlayService.class);
        ShadowLooper.idleMainLooper();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            String binder = connection.getClass().getName();
            if (binder.startsWith(MirrorSDKManager.class.getName() + "$")) {
                connection.onServiceConnected(new ComponentName(app, MirrorService.class), mirror);
            } else if (binder.startsWith(BaseApplication.class.getName() + "$")) {
                connection.onServiceConnected(new ComponentName(app, SpeedPlayService.class), speedPlay);
            }
        }
        ShadowLooper.idleMainLooper();
        runStartedServices();
    }

    /**
     * Runs each of the app's own services that it started and that isn't running yet, and stops
     * those that it stopped; another app's service is not here.
     */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        for (Intent intent = shadow.getNextStartedService(); intent != null; intent = shadow.getNextStartedService()) {
            ComponentName component = intent.getComponent();
            if (component == null || !app.getPackageName().equals(component.getPackageName())
                    || RUNNING.containsKey(component.getClassName())) {
                continue;
            }
            try {
                Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
                RUNNING.put(component.getClassName(), Robolectric.buildService(cls, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Intent intent = shadow.getNextStoppedService(); intent != null; intent = shadow.getNextStoppedService()) {
            ServiceController<? extends Service> running =
                    intent.getComponent() == null ? null : RUNNING.remove(intent.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
    }

    /** The running service of that class, or null. */
    public static <T extends Service> T running(Class<T> cls) {
        ServiceController<? extends Service> controller = RUNNING.get(cls.getName());
        return controller == null ? null : cls.cast(controller.get());
    }

    /** startServices, then MainActivity with the given launch mode (null for none), resumed. */
    public static ActivityController<MainActivity> start(String launchMode) {
        startServices();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (launchMode != null) {
            intent.putExtra("launchMode", launchMode);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // the window manager gives the resumed activity's window the focus
        controller.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        runStartedServices();
        return controller;
    }

    /**
     * What the window system does when the projection surface is shown: creates its surface at the
     * view's size (the screen's when not laid out) and tells the holder's callbacks.
     */
    public static void createSurface(MainActivity activity) {
        SurfaceView view = activity.findViewById(R.id.main_video_surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        int width = view.getWidth() > 0 ? view.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Service> IBinder serve(Intent intent, Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<T> controller = Robolectric.buildService(cls, new Intent(intent)).create();
        RUNNING.put(cls.getName(), controller);
        T service = controller.get();
        IBinder binder = service.onBind(intent);
        ShadowApplication shadow = shadowOf(app);
        shadow.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
        return binder;
    }
}
