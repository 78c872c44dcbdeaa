package com.zalrivex.tinyapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsIconsAndHelpOnceAndNotesIconOpensAWindow() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity launcher = first.get();
        for (int id : new int[] {R.id.main_note, R.id.main_recorder, R.id.main_paint, R.id.main_music,
                R.id.main_calculator, R.id.main_browser, R.id.main_widgets, R.id.main_options}) {
            assertTrue(launcher.findViewById(id).isShown());
        }
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        Windows.click(help.findViewById(R.id.dialog_close));
        assertFalse(help.isShowing());

        ShadowDialog.reset();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());

        Windows.click(second.findViewById(R.id.main_note));
        assertTrue(second.isFinishing());
        Notes notes = Windows.start(Notes.class).get();
        Window window = notes.getWindow(0);
        assertNotNull(window);
        assertNotNull(window.getParent());
        assertTrue(window.findViewById(R.id.notes_input) instanceof EditText);
        assertEquals("нажмите, чтобы закрыть",
                shadowOf(shadowOf(notes).getLastForegroundNotification()).getContentText());
    }
}
