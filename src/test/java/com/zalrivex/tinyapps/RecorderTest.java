/*
 * Checks the recorder window against Robolectric's shadow MediaRecorder and MediaPlayer. The start
 * button begins and ends a recording into the "Tiny Recorder" folder, the list shows the files
 * there and plays a clicked one, and closing the window releases the recorder and stops the
 * service. The tests reach the shadows through the service's recorder and mp fields. The shadow
 * recorder writes nothing, so the tests create the file by hand before stopping to give the list
 * something to show.
 */
package com.zalrivex.tinyapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import wei.mark.standout.ui.Window;

public class RecorderTest extends Windows {
    File folder = folder("Tiny Recorder");

    @Test
    public void recordsToANamedFileListsItPlaysItAndStopsWhenClosed() throws Exception {
        Recorder recorder = launch(R.id.main_recorder, Recorder.class).get();
        Window window = recorder.getWindow(0);
        Button button = (Button) window.findViewById(R.id.recorder_start);
        ListView list = (ListView) window.findViewById(R.id.recorder_listview);
        ((EditText) window.findViewById(R.id.recorder_filename)).setText("memo");
        click(button);
        // recorder.recorder is the MediaRecorder that the click created; its shadow records the
        // source, format, encoder and path it was given.
        ShadowMediaRecorder microphone = shadowOf(recorder.recorder);
        File file = new File(folder, "memo.3gp");
        // The output path is the typed name plus ".3gp" in the app's folder.
        assertEquals(file.getPath(), microphone.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, microphone.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, microphone.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, microphone.getAudioEncoder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, microphone.getState());
        // While recording, the button shows its stop label, the name field and the list are
        // disabled and the spinner is visible.
        assertEquals("Стоп", button.getText().toString());
        assertFalse(window.findViewById(R.id.recorder_filename).isEnabled());
        assertFalse(list.isEnabled());
        assertEquals(View.VISIBLE, window.findViewById(R.id.recorder_spinner).getVisibility());

        file.createNewFile();
        click(button);
        // Stopping leaves the recorder released, not just stopped, and the button label goes back.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, microphone.getState());
        assertEquals("Старт", button.getText().toString());
        assertEquals("Запись выполнена!", ShadowToast.getTextOfLatestToast());
        assertEquals("memo.3gp", list.getItemAtPosition(0));

        // The shadow player starts a file only when media info is registered for its path, here
        // 5000 ms long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        list.performItemClick(null, 0, 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(recorder.mp).getState());

        ((EditText) window.findViewById(R.id.recorder_filename)).setText("second");
        click(button);
        // Held in a local so that its state can still be checked after the window has closed.
        MediaRecorder second = recorder.recorder;
        // Closing during a second recording releases that recorder and stops the Recorder service.
        click(window.findViewById(R.id.recorder_close));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(second).getState());
        assertEquals(Recorder.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /** The device's recorder, which refuses to stop before it has captured any audio. */
    @Implements(MediaRecorder.class)
    public static class NoAudioYet extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // Every stop throws, so the test always reaches the failure branch.
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    @Config(shadows = NoAudioYet.class)
    public void aStopBeforeAnyAudioReleasesTheRecorderAndDropsTheFile() throws Exception {
        Recorder recorder = show(Recorder.class).get();
        Window window = recorder.getWindow(0);
        Button button = (Button) window.findViewById(R.id.recorder_start);
        ((EditText) window.findViewById(R.id.recorder_filename)).setText("short");
        click(button);
        MediaRecorder first = recorder.recorder;
        // Stands in for the file the recorder had begun; the failed stop must delete it.
        new File(folder, "short.3gp").createNewFile();
        click(button);
        // Even when stop throws, the recorder is released, the failure toast shows and the button
        // returns to its start label.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
        assertEquals("Запись не выполнена!", ShadowToast.getTextOfLatestToast());
        assertEquals("Старт", button.getText().toString());
        assertFalse(new File(folder, "short.3gp").exists());

        // Starts a new recording after the failure; recorder.recorder now holds the new one, which
        // closing must release too.
        click(button);
        click(window.findViewById(R.id.recorder_close));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder.recorder).getState());
        assertEquals(Recorder.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void anEmptyNameTakesTheTimeBasedDefaultOfTheSetting() {
        // Setting values paired by index with name patterns: date then time, time then date, or a
        // fixed word then the time, for example "recording 9:05:07" for "three".
        String[] types = {"one", "two", "three"};
        String[] patterns = {"\\d+\\.\\d+\\.\\d{4} \\d+:\\d+:\\d+", "\\d+:\\d+:\\d+ \\d+\\.\\d+\\.\\d{4}", "recording \\d+:\\d+:\\d+"};
        for (int i = 0; i < types.length; i++) {
            // commit writes at once, so the window shown next reads the new value.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("recorderdefaultfilename", types[i]).commit();
            Recorder recorder = show(Recorder.class).get();
            Window window = recorder.getWindow(0);
            // The name field is left empty, so start fills it with the default and records under
            // that name.
            click(window.findViewById(R.id.recorder_start));
            String name = ((EditText) window.findViewById(R.id.recorder_filename)).getText().toString();
            assertTrue(name, name.matches(patterns[i]));
            assertEquals(new File(folder, name + ".3gp").getPath(), shadowOf(recorder.recorder).getOutputPath());
            click(window.findViewById(R.id.recorder_close));
        }
    }

    @Test
    public void aTakenNameIsRefusedAndALongPressDeletes() throws Exception {
        // Both files exist before the window shows, so its list holds them; mkdirs because the
        // folder may not exist yet.
        folder.mkdirs();
        new File(folder, "taken.3gp").createNewFile();
        new File(folder, "kept.3gp").createNewFile();
        Recorder recorder = show(Recorder.class).get();
        Window window = recorder.getWindow(0);
        ((EditText) window.findViewById(R.id.recorder_filename)).setText("taken");
        click(window.findViewById(R.id.recorder_start));
        assertEquals("Выбери другое имя!", ShadowToast.getTextOfLatestToast());
        // A taken name is refused before any recorder is made, so the field stays null.
        assertNull(recorder.recorder);

        ListView list = (ListView) window.findViewById(R.id.recorder_listview);
        // The listener is invoked directly; position 1 must be "taken.3gp", listed after
        // "kept.3gp".
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        click(popup().findViewById(R.id.recorder_delete));
        assertFalse(new File(folder, "taken.3gp").exists());
        // After the delete the list shows only the remaining file.
        assertEquals(1, list.getCount());
        assertEquals("kept.3gp", list.getItemAtPosition(0));
    }
}
