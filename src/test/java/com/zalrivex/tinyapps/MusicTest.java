/*
 * Tests the Music window against a media store built in the test: an in-memory SQLite table served
 * by a content provider under the "media" authority. Each row's file path is also registered in
 * ShadowMediaPlayer with its duration. Three tracks of 45, 31 and 10 seconds are added before each
 * test, and the looper is advanced by track lengths to make tracks end.
 */
package com.zalrivex.tinyapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import wei.mark.standout.ui.Window;

public class MusicTest extends Windows {
    /** The device's media store: a table that answers the music list's query. */
    public static class MediaStore extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database, so every provider instance
         * starts empty.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // These are the columns the music list's query reads; a projection naming any other
            // column would fail.
            db.execSQL("CREATE TABLE audio (title TEXT, artist TEXT, _data TEXT, _display_name TEXT,"
                    + " duration INTEGER, album_id INTEGER, is_music INTEGER)");
            return true;
        }

        /**
         * Inserts a row and registers the same "/music/<title>.mp3" path with ShadowMediaPlayer,
         * so the player can prepare it and reports the given duration. For example, add("x", "y",
         * 5000) stores "/music/x.mp3" lasting 5000 ms.
         */
        void add(String title, String artist, int duration) {
            ContentValues track = new ContentValues();
            track.put("title", title);
            track.put("artist", artist);
            track.put("_data", "/music/" + title + ".mp3");
            track.put("_display_name", title + ".mp3");
            track.put("duration", duration);
            track.put("album_id", 1);
            track.put("is_music", 1);
            db.insert("audio", null, track);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/" + title + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(duration, 0));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and order go straight to the table, so the list's own filter
            // and sort run in SQL.
            return db.query("audio", projection, selection, args, null, null, order);
        }

        /**
         * Only query answers with data; the other provider methods return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    MediaStore store;

    @Before
    public void fillMediaStore() {
        // Registering under "media" makes queries for that authority reach this provider.
        store = Robolectric.setupContentProvider(MediaStore.class, "media");
        store.add("b song", "Second", 45000);
        store.add("A song", "First", 31000);
        store.add("jingle", "Short", 10000);
    }

    @Test
    public void listsTheLongTracksAndPlaysNextAndPrevious() {
        Music music = launch(R.id.main_music, Music.class).get();
        Window window = music.getWindow(0);
        ListView list = (ListView) window.findViewById(R.id.music_listview);
        // Hide short is on by default, so the 10000 ms "jingle" is left out.
        assertEquals(2, list.getCount());
        // Items are sorted by title, so "A song" comes first although it was added second. Each
        // item's text joins the title, the artist and more with semicolons.
        assertTrue(list.getItemAtPosition(0).toString().startsWith("A song;First;"));

        list.performItemClick(null, 0, 0);
        assertEquals("A song", current(window));
        assertEquals(DataSource.toDataSource("/music/A song.mp3"), shadowOf(music.player).getDataSource());
        assertEquals(android.R.drawable.ic_media_pause,
                shadowOf(((ImageView) window.findViewById(R.id.music_play)).getDrawable()).getCreatedFromResId());
        // Advancing the main looper by 1000 ms lets the progress bar update: its max is the
        // track's 31000 ms and its progress has reached at least 900.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ProgressBar time = (ProgressBar) window.findViewById(R.id.music_time);
        assertEquals(31000, time.getMax());
        assertTrue(time.getProgress() >= 900);

        click(window.findViewById(R.id.music_next));
        assertEquals("b song", current(window));
        // With two tracks, next from the last one wraps to the first, and previous goes back.
        click(window.findViewById(R.id.music_next));
        assertEquals("A song", current(window));
        click(window.findViewById(R.id.music_previous));
        assertEquals("b song", current(window));

        // The play button toggles the player between PAUSED and STARTED.
        click(window.findViewById(R.id.music_play));
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music.player).getState());
        click(window.findViewById(R.id.music_play));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music.player).getState());

        click(window.findViewById(R.id.music_close));
        // Closing puts the player in its END state and stops the Music service.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music.player).getState());
        assertEquals(Music.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withHideShortOffShortTracksAreListedAndRefreshSeesNewOnes() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("hideshort", false).commit();
        Window window = show(Music.class).get().getWindow(0);
        ListView list = (ListView) window.findViewById(R.id.music_listview);
        assertEquals(3, list.getCount());
        // The new row is seen only after refresh, which queries the store again.
        store.add("new", "Later", 60000);
        click(window.findViewById(R.id.music_more));
        click(popup().findViewById(R.id.music_refresh));
        assertEquals(4, list.getCount());
    }

    @Test
    public void anEndedTrackIsFollowedByTheNextOrRepeatedInRepeatMode() {
        Window window = show(Music.class).get().getWindow(0);
        // Play with no track chosen starts the first listed track.
        click(window.findViewById(R.id.music_play));
        assertEquals("A song", current(window));
        // 31000 ms is the length of "A song", so when it completes the next track starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(31000));
        assertEquals("b song", current(window));

        click(window.findViewById(R.id.music_more));
        click(popup().findViewById(R.id.music_repeat));
        assertEquals("ПОВТОР", ShadowToast.getTextOfLatestToast());
        // In repeat mode, once the 45000 ms of "b song" run out, the same track starts again
        // instead of advancing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(45000));
        assertEquals("b song", current(window));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(((Music) window.getContext()).player).getState());
    }

    @Test
    public void withNoTracksPlayNextAndPreviousPlayNothing() {
        // Deleting every row through the db field empties the store before the window queries it.
        store.db.delete("audio", null, null);
        Music music = show(Music.class).get();
        Window window = music.getWindow(0);
        click(window.findViewById(R.id.music_play));
        click(window.findViewById(R.id.music_next));
        click(window.findViewById(R.id.music_previous));
        assertEquals("", current(window));
        // With no tracks, play, next and previous leave no current track and start no playback.
        assertFalse(music.player.isPlaying());
    }

    static String current(Window window) {
        return ((TextView) window.findViewById(R.id.music_currenttrack)).getText().toString();
    }
}
