/*
 * Tests the floating-window behaviour that all windows share, with Notes as the example: moving
 * and resizing by touch, and new windows reusing the last size and place. It also covers
 * minimizing to a notification, closing everything through the ongoing notification, and shrinking
 * to an icon at the left edge. Windows come from show and showAnother and share one service.
 * Notifications are turned into intents with intentOf and handed to the service with send.
 * Preferences are committed before the window they should affect is shown.
 */
package com.zalrivex.tinyapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import wei.mark.standout.ui.Window;

/** The floating windows' common behaviour, through the Notes window. */
public class StandOutWindowTest extends Windows {
    Context app = RuntimeEnvironment.getApplication();

    @Test
    public void windowMovesResizesAndTheNextWindowUsesItsSizeAndPlace() {
        ServiceController<Notes> controller = show(Notes.class);
        Window window = controller.get().getWindow(0);
        // Showing the window starts exactly one animation on its content view.
        assertEquals(1, shadowOf((View) window.findViewById(R.id.content)).getAnimations().size());
        assertEquals(10, window.getLayoutParams().x);

        // A drag from (150, 16) by (-5, -30) moves x from 10 to 5; y ends at 105, so it started at
        // 135.
        drag(window, 150, 16, -5, -30);
        assertEquals(5, window.getLayoutParams().x);
        assertEquals(105, window.getLayoutParams().y);
        // Child 1 is the resize handle; a drag by (-10, 40) turns 300 by 200 into 290 by 240.
        View handle = window.getChildAt(1);
        drag(handle, 290, 190, -10, 40);
        assertEquals(290, window.getWidth());
        assertEquals(240, window.getHeight());
        // A further (-200, -200) would give 90 by 40, but the size is held at 200 by 200.
        drag(handle, 280, 230, -200, -200);
        assertEquals(200, window.getWidth());
        assertEquals(200, window.getHeight());

        // The next window takes the last window's place and width, and both windows stay attached.
        showAnother(controller);
        Window second = controller.get().getWindow(1);
        assertNotNull(second.getParent());
        assertNotNull(window.getParent());
        assertEquals(5, second.getLayoutParams().x);
        assertEquals(105, second.getLayoutParams().y);
        assertEquals(200, second.getLayoutParams().width);

        // With "position" off, a new window opens at x 60 instead of the remembered place.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("position", false).commit();
        showAnother(controller);
        assertEquals(60, controller.get().getWindow(2).getLayoutParams().x);
    }

    @Test
    public void minimizeHidesTheWindowAndItsNotificationBringsItBack() {
        ServiceController<Notes> controller = show(Notes.class);
        Window window = controller.get().getWindow(0);
        EditText input = (EditText) window.findViewById(R.id.notes_input);
        input.setText("kept");
        click(window.findViewById(R.id.notes_more));
        click(popup().findViewById(R.id.notes_minimize));
        // The minimized window is detached but kept with its text; its notification comes second,
        // after the ongoing one.
        assertNull(window.getParent());
        Notification hidden = notifications().getAllNotifications().get(1);
        assertEquals("нажмите, чтобы восстановить", shadowOf(hidden).getContentText());

        // Sending that notification's intent reattaches the same window, text intact, and removes
        // its notification, leaving one.
        send(controller, intentOf(hidden.contentIntent));
        assertNotNull(window.getParent());
        assertEquals("kept", input.getText().toString());
        assertEquals(1, notifications().size());
    }

    @Test
    public void theOngoingNotificationClosesEveryWindowAndStopsTheService() {
        ServiceController<Notes> controller = show(Notes.class);
        showAnother(controller);
        Window first = controller.get().getWindow(0);
        Window second = controller.get().getWindow(1);
        Notification ongoing = shadowOf(controller.get()).getLastForegroundNotification();

        // The ongoing notification closes every window; idle(300) lets the delayed closing finish
        // before detachment, the empty slot and the self stop are checked.
        send(controller, intentOf(ongoing.contentIntent));
        idle(300);
        assertNull(first.getParent());
        assertNull(second.getParent());
        assertNull(controller.get().getWindow(0));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void droppedAtTheLeftEdgeTheWindowShrinksToItsIconAndDraggedAwayItComesBack() {
        Window window = show(Notes.class).get().getWindow(0);
        // With boundaries on, a drop past the left edge clamps x to 0 and shrinks the window to a
        // 35 by 35 icon, with the main layout and handle hidden.
        drag(window, 150, 16, -400, 0);
        assertEquals(0, window.getLayoutParams().x);
        assertTrue(window.minimized);
        assertEquals(35, window.getWidth());
        assertEquals(35, window.getHeight());
        assertEquals(View.GONE, window.findViewById(R.id.notes_main).getVisibility());
        assertEquals(View.GONE, window.getChildAt(1).getVisibility());

        // Dragging the icon 50 to the right restores 300 by 200 and shows the main layout again.
        drag(window, 10, 10, 50, 0);
        assertFalse(window.minimized);
        assertEquals(300, window.getWidth());
        assertEquals(200, window.getHeight());
        assertEquals(View.VISIBLE, window.findViewById(R.id.notes_main).getVisibility());
    }

    @Test
    public void withoutScreenBoundariesTheWindowMayLeaveTheScreen() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("screenboundaries", false).commit();
        Window window = show(Notes.class).get().getWindow(0);
        drag(window, 150, 16, -400, 0);
        // Without boundaries, x follows the drag to 10 - 400 = -390 and the window does not
        // minimize.
        assertEquals(-390, window.getLayoutParams().x);
        assertFalse(window.minimized);
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
