/*
 * Tests the Notes window: typing, saving under a name with its overwrite rules, opening and
 * deleting saved notes, bullet points on Enter, and clipboard copy and paste. Notes are .txt files
 * in the folder given by folder("Tiny Notes"), and read reads them back. The save and open forms
 * take the input's place as the first child of notes_body, and the static helpers reach their
 * fields by child index, so they depend on that layout order.
 */
package com.zalrivex.tinyapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import wei.mark.standout.ui.Window;

public class NotesTest extends Windows {
    File folder = folder("Tiny Notes");

    @Test
    public void typedNoteIsSavedAndOpensInANewWindow() throws Exception {
        ServiceController<Notes> notes = launch(R.id.main_note, Notes.class);
        Window window = notes.get().getWindow(0);
        EditText input = (EditText) window.findViewById(R.id.notes_input);
        // By default the input has a text size of 12 and white text.
        assertEquals(12f, input.getTextSize(), 0.01);
        assertEquals(Color.WHITE, input.getCurrentTextColor());
        input.setText("first line\nsecond line");

        save(window, "list", false);
        // A successful save shows the chosen name in a toast and writes the text unchanged.
        assertEquals("сохранено как list", ShadowToast.getTextOfLatestToast());
        assertEquals("first line\nsecond line", read("list"));
        assertEquals(View.VISIBLE, window.findViewById(R.id.notes_topbar).getVisibility());
        // After a save the input is back as the body's first child, and the top bar shows.
        assertEquals(input, body(window).getChildAt(0));
        click(window.findViewById(R.id.notes_more));
        click(popup().findViewById(R.id.notes_save));
        // Opening the save form again fills in the last name used.
        assertEquals("list", ((EditText) page(window).getChildAt(0)).getText().toString());

        showAnother(notes);
        Window second = notes.get().getWindow(1);
        ListView list = open(second);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        // The loaded text gains a trailing newline that the saved text did not have.
        assertEquals("first line\nsecond line\n",
                ((EditText) second.findViewById(R.id.notes_input)).getText().toString());
    }

    @Test
    public void anEmptyOrTakenNameIsRefusedUnlessOverwriteIsTicked() throws Exception {
        Window window = show(Notes.class).get().getWindow(0);
        EditText input = (EditText) window.findViewById(R.id.notes_input);
        input.setText("old");
        save(window, "", false);
        assertEquals("Выбери другое имя", ShadowToast.getTextOfLatestToast());
        // An empty name is refused before anything is written, so the folder stays missing or
        // empty.
        assertFalse(folder.exists() && folder.list().length > 0);
        click(((ViewGroup) page(window).getChildAt(2)).getChildAt(1));

        save(window, "trip/list", false);
        // A name containing a slash cannot be written and gets a different toast from a taken
        // name.
        assertEquals("Не удается сохранить файл", ShadowToast.getTextOfLatestToast());
        click(((ViewGroup) page(window).getChildAt(2)).getChildAt(1));

        save(window, "taken", false);
        input.setText("new");
        save(window, "taken", false);
        // A taken name is refused like an empty one unless overwrite is ticked, and the old text
        // stays on disk.
        assertEquals("Выбери другое имя", ShadowToast.getTextOfLatestToast());
        assertEquals("old", read("taken"));
        click(((ViewGroup) page(window).getChildAt(2)).getChildAt(1));

        save(window, "taken", true);
        assertEquals("new", read("taken"));
    }

    @Test
    public void aLongPressDeletesTheNote() throws Exception {
        Window window = show(Notes.class).get().getWindow(0);
        ((EditText) window.findViewById(R.id.notes_input)).setText("gone soon");
        save(window, "b", false);
        save(window, "A", false);
        ListView list = open(window);
        // Files are listed with their .txt extension in name order, so "A.txt" is at position 0
        // and "b.txt" at position 1.
        assertEquals("A.txt", list.getItemAtPosition(0));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        // The delete entry in this popup uses the recorder's id.
        click(popup().findViewById(R.id.recorder_delete));
        assertEquals("файл удален", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(folder, "b.txt").exists());
        // Only the long-pressed file is removed.
        assertTrue(new File(folder, "A.txt").exists());
    }

    @Test
    public void enterAddsABulletPointOnlyWhenBulletPointsAreOn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("bulletpoints", true).commit();
        ServiceController<Notes> notes = show(Notes.class);
        EditText input = (EditText) notes.get().getWindow(0).findViewById(R.id.notes_input);
        input.setText("abc");
        input.setSelection(2);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Enter at position 2 of "abc" splits the text and puts "• " at the start of the new line.
        // The cursor lands after the bullet, at 2 + 1 + 2 = 5.
        assertEquals("ab\n• c", input.getText().toString());
        assertEquals(5, input.getSelectionStart());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("bulletpoints", false).commit();
        // The setting that is now off is checked in a second window opened after the change.
        showAnother(notes);
        EditText plain = (EditText) notes.get().getWindow(1).findViewById(R.id.notes_input);
        plain.setText("abc");
        plain.setSelection(2);
        plain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(plain.getText().toString().contains("•"));
    }

    @Test
    public void copyAndPasteGoThroughTheClipboard() {
        Window window = show(Notes.class).get().getWindow(0);
        EditText input = (EditText) window.findViewById(R.id.notes_input);
        input.setText("hello");
        click(window.findViewById(R.id.notes_more));
        click(popup().findViewById(R.id.notes_copy));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getText().toString());
        input.setSelection(2);
        click(window.findViewById(R.id.notes_more));
        click(popup().findViewById(R.id.notes_paste));
        // Paste inserts the clipboard at the cursor: "he" + "hello" + "llo".
        assertEquals("hehellollo", input.getText().toString());
    }

    static ViewGroup body(Window window) {
        return (ViewGroup) window.findViewById(R.id.notes_body);
    }

    static ViewGroup page(Window window) {
        // The body's first child is the input while typing, or else the save or open form.
        return (ViewGroup) body(window).getChildAt(0);
    }

    /** Menu, save, the name typed, the overwrite box ticked or not, and the save button. */
    static void save(Window window, String name, boolean overwrite) {
        click(window.findViewById(R.id.notes_more));
        click(popup().findViewById(R.id.notes_save));
        ((EditText) page(window).getChildAt(0)).setText(name);
        ((CheckBox) page(window).getChildAt(1)).setChecked(overwrite);
        // The form's children are the name field, the overwrite box and a button row whose first
        // button saves.
        click(((ViewGroup) page(window).getChildAt(2)).getChildAt(0));
    }

    static ListView open(Window window) {
        click(window.findViewById(R.id.notes_more));
        click(popup().findViewById(R.id.notes_open));
        // In the open form, the page's first child is the list of saved files.
        return (ListView) page(window).getChildAt(0);
    }

    String read(String name) throws Exception {
        // Reads name + ".txt" as UTF-8, so read("list") returns the whole file written by a save
        // under "list".
        return new String(Files.readAllBytes(new File(folder, name + ".txt").toPath()), StandardCharsets.UTF_8);
    }
}
