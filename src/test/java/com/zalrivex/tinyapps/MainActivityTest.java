/*
 * Checks the launcher activity: its icons, a help dialog shown only on the first start, each icon
 * sending ACTION_SHOW to its own window service and finishing, the options icon opening Settings,
 * and the refusal of a second recorder or player. Each check builds a fresh launcher because
 * clicking a window icon finishes the activity.
 */
package com.zalrivex.tinyapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class MainActivityTest extends Windows {
    @Test
    public void startShowsIconsAndHelpOnceAndNotesIconOpensAWindow() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity launcher = first.get();
        for (int id : new int[] {R.id.main_note, R.id.main_recorder, R.id.main_paint, R.id.main_music,
                R.id.main_calculator, R.id.main_browser, R.id.main_widgets, R.id.main_options}) {
            assertTrue(launcher.findViewById(id).isShown());
        }
        // The help dialog appears on the first setup, and its video button is at least 200 pixels
        // wide.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(help.findViewById(R.id.dialog_howtovideo).getWidth() >= 200);
        // Back does not dismiss the help; only the close button does.
        help.onBackPressed();
        assertTrue(help.isShowing());
        click(help.findViewById(R.id.dialog_howtovideo));
        // The video button starts an activity whose data is the address checked here.
        assertEquals("http://www.youtube.com/watch?v=-J1ShbebgTw",
                shadowOf(launcher).getNextStartedActivity().getDataString());
        click(help.findViewById(R.id.dialog_close));
        assertFalse(help.isShowing());

        // Resetting ShadowDialog forgets the first dialog, so a null latest dialog below proves
        // the second launcher showed none. The first start is remembered across activity
        // instances.
        ShadowDialog.reset();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());

        click(second.findViewById(R.id.main_note));
        assertTrue(second.isFinishing());
        // Starting the Notes service puts window 0 on screen with the notes input, and its
        // foreground notification carries the text checked below.
        Notes notes = start(Notes.class).get();
        Window window = notes.getWindow(0);
        assertNotNull(window);
        assertNotNull(window.getParent());
        assertTrue(window.findViewById(R.id.notes_input) instanceof EditText);
        assertEquals("нажмите, чтобы закрыть",
                shadowOf(shadowOf(notes).getLastForegroundNotification()).getContentText());
    }

    @Test
    public void eachIconOpensItsOwnWindowOptionsOpenSettingsAndBackFinishes() {
        int[] icons = {R.id.main_note, R.id.main_recorder, R.id.main_paint, R.id.main_music, R.id.main_calculator,
                R.id.main_browser};
        // icons[i] must open windows[i]. Paint here is this package's window class, not
        // android.graphics.Paint.
        Class<?>[] windows = {Notes.class, Recorder.class, Paint.class, Music.class, Calculator.class, Browser.class};
        for (int i = 0; i < icons.length; i++) {
            MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
            click(launcher.findViewById(icons[i]));
            assertTrue(launcher.isFinishing());
            Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(windows[i].getName(), show.getComponent().getClassName());
            assertEquals(StandOutWindow.ACTION_SHOW, show.getAction());
        }
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(launcher.findViewById(R.id.main_options));
        assertEquals(Settings.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // Options starts Settings but, unlike a window icon, leaves the launcher open until back
        // is pressed.
        assertFalse(launcher.isFinishing());
        launcher.onBackPressed();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void aSecondRecorderOrPlayerIsRefused() {
        // With a Recorder and a Music window already running, their icons only show a toast, start
        // no service and keep the launcher open.
        running(Recorder.class, Music.class);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(launcher.findViewById(R.id.main_recorder));
        assertEquals("Допускается только один диктофон!", ShadowToast.getTextOfLatestToast());
        click(launcher.findViewById(R.id.main_music));
        assertEquals("Допускается только один плеер!", ShadowToast.getTextOfLatestToast());
        assertFalse(launcher.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
