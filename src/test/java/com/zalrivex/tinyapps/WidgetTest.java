/*
 * Checks the home-screen widget. Each button starts WidgetActivity with a "window" extra, and the
 * activity finishes at once. It then either starts the matching window service or refuses with a
 * toast when a recorder or player is already running. press creates a widget through the shadow
 * AppWidgetManager, clicks one button and builds the activity from the intent it started.
 */
package com.zalrivex.tinyapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WidgetTest extends Windows {
    Application app = RuntimeEnvironment.getApplication();

    /** The widget's button pressed on the home screen, and the WidgetActivity it starts. */
    WidgetActivity press(int button) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(Widget.class, R.layout.widget_layout);
        View widget = shadowOf(manager).getViewFor(id);
        widget.findViewById(button).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WidgetActivity.class, intent).create().get();
    }

    @Test
    public void eachButtonOpensItsFloatingWindow() {
        int[] buttons = {R.id.widget_note, R.id.widget_recorder, R.id.widget_paint, R.id.widget_music,
                R.id.widget_calculator, R.id.widget_browser};
        Class<?>[] windows = {Notes.class, Recorder.class, Paint.class, Music.class, Calculator.class, Browser.class};
        for (int i = 0; i < buttons.length; i++) {
            WidgetActivity activity = press(buttons[i]);
            // The extra runs from 1 to 6 in button order, notes first and browser last.
            assertEquals(i + 1, activity.getIntent().getIntExtra("window", 0));
            assertTrue(activity.isFinishing());
            assertEquals(windows[i].getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void aRunningRecorderOrPlayerIsRefused() {
        // The device reports both services as running, so a second recorder and a second player
        // are each refused with their own toast.
        running(Recorder.class, Music.class);
        assertTrue(press(R.id.widget_recorder).isFinishing());
        assertEquals("Допускается только один диктофон!", ShadowToast.getTextOfLatestToast());
        press(R.id.widget_music);
        assertEquals("Допускается только один плеер!", ShadowToast.getTextOfLatestToast());
        // Neither refused press started any service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
