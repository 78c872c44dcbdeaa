/*
 * Checks the boot broadcast. With default preferences it starts NotificationService, whose
 * notification is ongoing and opens MainActivity. With "startonboot" false it starts nothing.
 */
package com.zalrivex.tinyapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BootTest extends Windows {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootStartsTheOngoingNotificationThatOpensTheLauncher() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(NotificationService.class, started).create();
        // Creating the service a second time still leaves exactly one notification, so a repeated
        // start reuses id 1 instead of adding another.
        Robolectric.buildService(NotificationService.class, started).create();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Tiny Apps", shadowOf(notification).getContentTitle());
        // The ongoing flag keeps the notification from being swiped away, and its content intent
        // targets the launcher activity.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootStartsNothingWhenStartOnBootIsOff() {
        // commit writes synchronously, so the receiver already sees the value when the broadcast
        // arrives.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("startonboot", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // getNextStartedService returns null when nothing was started, so the absence of a service
        // is what proves the refusal.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
