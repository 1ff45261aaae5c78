/*
 * Robolectric checks of the music picker: what the list shows, how a tapped file previews, the
 * back-button order, releasing players, and picking a file from outside the list. mp3 writes real
 * files with ffmpeg and registers each file's measured length with ShadowMediaPlayer, so the
 * activity's player reports true durations. open waits until the RecyclerView has an adapter and
 * then idles the main looper, so the list rows are laid out before any test taps them. The last
 * test adds a content provider under the media authority, so that media URIs resolve to a file
 * path.
 */
package com.zenvitor.photovideoeditorwithsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LVI_SelectAudioTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A real 3 s mp3 in the app's music folder (or another); the player is told its length as ffprobe reads it. */
    private File mp3(String folder, String name) throws Exception {
        // With a null folder, the file goes to the app folder's music subfolder; any other folder
        // is taken relative to external storage, as "Download" is below.
        File out = new File(Environment.getExternalStorageDirectory(), (folder != null ? folder
                : app.getString(R.string.appfolder) + "/" + app.getString(R.string.music)) + "/" + name);
        out.getParentFile().mkdirs();
        // The lavfi sine source gives a 3-second tone, encoded as MP3. waitFor blocks until the
        // file is complete, because ffprobe reads it next.
        new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=3",
                "-c:a", "libmp3lame", "-f", "mp3", out.getPath()).start().waitFor();
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", out.getPath()).start();
        // ffprobe prints only the duration in seconds, and Scanner.next takes that first token;
        // for example, 3.000 becomes 3000 ms after multiplying and rounding.
        int ms = (int) Math.round(Double.parseDouble(new Scanner(probe.getInputStream()).next()) * 1000);
        // The length is registered under the file's path, so only a player whose data source is
        // that exact path reports it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(out.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return out;
    }

    private static LVI_Select_Audio open() {
        return open(Robolectric.buildActivity(LVI_Select_Audio.class));
    }

    private static LVI_Select_Audio open(ActivityController<LVI_Select_Audio> controller) {
        LVI_Select_Audio activity = controller.setup().get();
        // The adapter is checked for up to 10000 ms, so the list may be filled after setup
        // returns; idling the looper then runs the posted layout that creates the row views.
        Await.until(() -> ((RecyclerView) activity.findViewById(R.id.rcv_audio)).getAdapter() != null, 10000);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheMp3sByNameAndSelectReturnsTheTappedOne() throws Exception {
        File beat = mp3(null, "b_beat.MP3");
        mp3(null, "c_drum.mp3");
        // The .wav file shares the music folder with three mp3s; the count of 3 below shows that
        // it is left out.
        new File(mp3(null, "a_calm.mp3").getParentFile(), "d_note.wav").createNewFile();
        LVI_Select_Audio activity = open();
        RecyclerView list = activity.findViewById(R.id.rcv_audio);
        assertEquals(3, list.getChildCount());
        // The rows come sorted by name whatever the order of creation, and the upper-case .MP3
        // file is listed like the others.
        assertEquals("a_calm.mp3 b_beat.MP3 c_drum.mp3", text(list.getChildAt(0), R.id.text_view_album_name) + " "
                + text(list.getChildAt(1), R.id.text_view_album_name) + " " + text(list.getChildAt(2), R.id.text_view_album_name));

        list.getChildAt(1).performClick();
        assertEquals("b_beat.MP3", text(activity.getWindow().getDecorView(), R.id.tv_name));
        // Advancing the looper by 1500 ms moves playback on, so the start label reads 0:01 while
        // the end label shows the 3000 ms length as 0:03.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(activity.player.isPlaying());
        assertEquals("0:01", text(activity.getWindow().getDecorView(), R.id.tv_start));
        assertEquals("0:03", text(activity.getWindow().getDecorView(), R.id.tv_end));
        // The same play button pauses a player that is running.
        activity.findViewById(R.id.img_play).performClick();
        assertFalse(activity.player.isPlaying());

        activity.findViewById(R.id.btn_select).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The chosen file comes back as the absolute path under the "musicpath" extra, with
        // RESULT_OK.
        assertEquals(beat.getPath(), shadowOf(activity).getResultIntent().getStringExtra("musicpath"));
    }

    @Test
    public void backClosesThePlayerFirstThenCancels() throws Exception {
        mp3(null, "calm.mp3");
        LVI_Select_Audio activity = open();
        ((RecyclerView) activity.findViewById(R.id.rcv_audio)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // The first back press with a preview open only stops it and swaps the play panel for the
        // list; the second finishes with RESULT_CANCELED.
        activity.onBackPressed();
        assertFalse(activity.player.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.relative_play).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_music).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void eachPreviewAndLeavingReleaseTheirPlayer() throws Exception {
        mp3(null, "a.mp3");
        mp3(null, "b.mp3");
        // The controller is kept so that the lifecycle can be driven to destroy at the end of the
        // test.
        ActivityController<LVI_Select_Audio> controller = Robolectric.buildActivity(LVI_Select_Audio.class);
        LVI_Select_Audio activity = open(controller);
        RecyclerView list = activity.findViewById(R.id.rcv_audio);
        list.getChildAt(0).performClick();
        MediaPlayer first = activity.player;
        activity.onBackPressed();
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // Picking a second track must have released the first player, which the shadow reports as
        // State.END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(activity.player.isPlaying());
        MediaPlayer second = activity.player;
        // Destroying the activity must release the player that is still current.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    /** The device's media store, holding one audio row, _id 7. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static path returned for id 7. Tests set it before the activity queries, because
         * Robolectric builds the provider instance itself.
         */
        static String path;

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // The id is read from the URI's last segment when there is no selection, or from
            // args[0] when the selection is exactly "_id=?"; any other selection gives null. For
            // example, .../audio/media/7 with a null selection yields "7" and one row, while id 8
            // yields an empty cursor.
            if ("7".equals(selection == null ? uri.getLastPathSegment() : "_id=?".equals(selection) ? args[0] : null)) {
                cursor.addRow(new Object[]{path});
            }
            // The cursor always has the single DATA column, even when it is empty, so callers see
            // no row rather than a missing column.
            return cursor;
        }

        /**
         * Every other provider operation does nothing: inserts give null and deletes and updates
         * report zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedFileAndMediaUrisPlayAndSelect() throws Exception {
        File file = mp3("Download", "from_file.mp3");
        MediaStoreProvider.path = mp3("Download", "from_media.mp3").getPath();
        // Registers the provider under the "media" authority, so MediaStore content URIs reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        LVI_Select_Audio activity = open();

        activity.findViewById(R.id.btn_storage).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT + " audio/*", picker.getAction() + " " + picker.getType());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("from_file.mp3", text(activity.getWindow().getDecorView(), R.id.tv_name));
        // A documents URI whose encoded id is audio:7 must lead to the provider's row 7 and so to
        // from_media.mp3.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/audio%3A7")));
        assertEquals("from_media.mp3", text(activity.getWindow().getDecorView(), R.id.tv_name));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "7")));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.player.isPlaying());
        activity.findViewById(R.id.btn_select).performClick();
        assertEquals(MediaStoreProvider.path, shadowOf(activity).getResultIntent().getStringExtra("musicpath"));
        // An id the provider has no row for gives an empty cursor, and getRealPath returns null.
        assertNull(LVI_RealPathUtil.getRealPath(app, Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "8")));
    }
}
