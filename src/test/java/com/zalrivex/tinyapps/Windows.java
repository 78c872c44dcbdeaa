package com.zalrivex.tinyapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import wei.mark.standout.StandOutWindow;

/** Runs the floating-window services that the app starts, as the device would. */
class Windows {
    static <T extends StandOutWindow> ServiceController<T> start(Class<T> cls) {
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ServiceController<T> controller = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** The services that the device reports as running. */
    static void running(Class<?>... classes) {
        ArrayList<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (Class<?> cls : classes) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), cls);
            services.add(info);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(services);
    }
}
