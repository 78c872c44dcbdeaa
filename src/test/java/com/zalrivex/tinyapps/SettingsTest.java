/*
 * Opens Settings the way a user does, from the launcher's options button, and checks its
 * preferences. The tests check that the expected keys exist and that the link items start
 * activities. They also check that the licence dialog closes, that the notification toggle starts
 * and stops NotificationService, and that a new text size reaches a Notes window. open builds the
 * launcher, clicks options and builds Settings from the intent that was started. press clicks a
 * preference by key and runs the main looper, so posted work is done before the asserts.
 */
package com.zalrivex.tinyapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends Windows {
    Context app = RuntimeEnvironment.getApplication();

    Settings open() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(launcher.findViewById(R.id.main_options));
        // Building Settings from the intent the launcher really sent means a wrong target fails
        // here.
        return Robolectric.buildActivity(Settings.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    void press(Settings settings, String key) {
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        idle();
    }

    @Test
    public void listsThePreferencesOpensItsLinksAndTheToggleStartsTheNotification() {
        Settings settings = open();
        for (String key : new String[] {"screenboundaries", "position", "minimizedsize", "textsize", "textcolor",
                "bulletpoints", "vibrate", "hideshort", "homeurl", "javascript", "useragent",
                "recorderdefaultfilename", "startonboot"}) {
            // The key serves as the failure message, so a missing preference names itself.
            assertNotNull(key, settings.findPreference(key));
        }
        press(settings, "video");
        // The video and rate items each start an activity whose data is their link.
        assertEquals("http://www.youtube.com/watch?v=-J1ShbebgTw", shadowOf(settings).getNextStartedActivity().getDataString());
        press(settings, "rate");
        assertEquals("market://details?id=com.zalrivex.tinyapps", shadowOf(settings).getNextStartedActivity().getDataString());
        press(settings, "software");
        Dialog licence = ShadowDialog.getLatestDialog();
        click(licence.findViewById(R.id.dialog_software_license_cancel));
        assertFalse(licence.isShowing());

        CheckBoxPreference toggle = (CheckBoxPreference) settings.findPreference("notification");
        // Off when the preferences are fresh; pressing it ticks it and starts NotificationService.
        assertFalse(toggle.isChecked());
        press(settings, "notification");
        assertTrue(toggle.isChecked());
        assertEquals(NotificationService.class.getName(),
                shadowOf(settings).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void untickingStopsTheServiceAndRemovesItsNotification() {
        // A service built directly posts its one notification; running then makes the device
        // report it, so Settings opens with the toggle ticked.
        Robolectric.buildService(NotificationService.class).create();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        running(NotificationService.class);
        Settings settings = open();
        assertTrue(((CheckBoxPreference) settings.findPreference("notification")).isChecked());
        press(settings, "notification");
        assertEquals(NotificationService.class.getName(),
                shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        // Unticking stops the service, and the notification count drops from 1 to 0.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void contactMailsTheDeviceAndVersions() {
        Settings settings = open();
        press(settings, "contact");
        // The started activity wraps the mail intent, which sits in its EXTRA_INTENT extra.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body carries the SDK level the test runs under (35) and the app's name and version.
        assertTrue(text, text.contains("Androidversion: 35\nAppversion: Tiny Apps 1.0\n"));
        assertTrue(text, text.contains("Device: "));
    }

    @Test
    public void aChangedPreferenceReachesTheNextWindow() {
        ((ListPreference) open().findPreference("textsize")).setValue("20");
        EditText input = (EditText) show(Notes.class).get().getWindow(0).findViewById(R.id.notes_input);
        assertEquals(20f, input.getTextSize(), 0.01);
    }
}
