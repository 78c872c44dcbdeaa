/*
 * Base for the window tests: it runs each test under Robolectric, mounts external storage and
 * turns the service intents the app sends into running services. The shadow application only
 * records started services. start takes the next such intent, checks its class, creates and starts
 * the service and adds it to the started list, so destroyServices can end it after the test. show,
 * launch and showAnother are the three ways to request a window, and send delivers later intents
 * to a running service. idle and the touch helpers run the main looper so posted work is done
 * before the asserts.
 */
package com.zalrivex.tinyapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import wei.mark.standout.StandOutWindow;

/** Runs the floating-window services that the app starts, as the device would. */
@RunWith(RobolectricTestRunner.class)
public abstract class Windows {
    /**
     * Static so the static helpers can add to it; cleared after every test, and services built
     * outside start are not in it.
     */
    private static final ArrayList<ServiceController<?>> started = new ArrayList<>();

    /** External storage is mounted, as on the device. */
    @Before
    public void mountStorage() {
        // Set before each test so code that writes to the app's folders sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A folder of the app's under "Tiny Apps" on external storage. */
    static File folder(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Tiny Apps/" + name);
    }

    /** Ends the services a test started, and so their windows. */
    @After
    public void destroyServices() {
        // destroy runs each service's onDestroy.
        for (ServiceController<?> controller : started) {
            controller.destroy();
        }
        started.clear();
    }

    static <T extends StandOutWindow> ServiceController<T> start(Class<T> cls) {
        // Consumes the next started service; if none was started the intent is null and the next
        // line fails.
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Start id 1 for the first command; send uses 2 for later ones.
        ServiceController<T> controller = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        started.add(controller);
        // Runs what onStartCommand posted, so the window exists when the caller looks for it.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(long millis) {
        // Advances the clock so delayed tasks due within that time, such as closing animations,
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** The services that the device reports as running. */
    static void running(Class<?>... classes) {
        // setServices replaces the whole list, so a call with no classes reports nothing running.
        ArrayList<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (Class<?> cls : classes) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), cls);
            services.add(info);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(services);
    }

    /** Taps the launcher's icon and runs the window service that it starts. */
    static <T extends StandOutWindow> ServiceController<T> launch(int icon, Class<T> cls) {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(launcher.findViewById(icon));
        return start(cls);
    }

    /** Shows a window of the class as StandOutWindow.show does, in a service of its own. */
    static <T extends StandOutWindow> ServiceController<T> show(Class<T> cls) {
        // show only sends a start intent, and start then consumes and delivers it.
        StandOutWindow.show(RuntimeEnvironment.getApplication(), cls, StandOutWindow.getUniqueId(cls));
        return start(cls);
    }

    /** Shows one more window of the service's class in the same service. */
    static void showAnother(ServiceController<? extends StandOutWindow> controller) {
        Class<? extends StandOutWindow> cls = controller.get().getThisClass();
        StandOutWindow.show(RuntimeEnvironment.getApplication(), cls, StandOutWindow.getUniqueId(cls));
        // The new intent goes to the existing controller instead of a new service, so both windows
        // live in one service.
        send(controller, shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** Hands the next started intent, or a notification's, to the running service. */
    static void send(ServiceController<?> controller, Intent intent) {
        // withIntent sets the intent for this command only.
        controller.withIntent(intent).startCommand(0, 2);
        idle();
    }

    static Intent intentOf(PendingIntent pending) {
        return shadowOf(pending).getSavedIntent();
    }

    /** The content of the popup window that opened last. */
    static View popup() {
        // The last popup the application saw; with none open this is null and the call fails.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A touch that goes down at (x, y), moves by (dx, dy) and lifts there. */
    static void drag(View view, float x, float y, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // All four events share one timestamp and pass through the midpoint; drag(v, 150, 16, -5,
        // -30) goes through (147.5, 1) and lifts at (145, -14).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }
}
