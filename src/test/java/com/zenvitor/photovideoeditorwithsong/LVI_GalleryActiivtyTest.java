/*
 * Tests the first screen's routing and the gallery's selection rules against a media store stood
 * in by an in-memory SQLite ContentProvider registered under the authority "media". Photos and
 * videos are written to DCIM and inserted with a rising date_added, so the newest made shows first
 * in the grids. Helpers open the gallery with the exact intent the first screen starts, scroll a
 * grid to a row before reading or tapping it, and read selection state from the LVI_Utills static
 * fields selectedpath and is_videoavail. Videos are made and probed with ffmpeg and ffprobe, which
 * must be on the path.
 */
package com.zenvitor.photovideoeditorwithsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvitor.slideshow.LVI_SlideshowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** First screen and gallery, on photos and videos made here and offered through a media store. */
@RunWith(RobolectricTestRunner.class)
public class LVI_GalleryActiivtyTest {
    /** A media store with its columns, in SQLite: tables images and video. */
    public static class MediaProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Passing null gives an in-memory database, so each test starts with empty tables;
            // tearDown closes it.
            db = SQLiteDatabase.create(null);
            for (String t : new String[]{"images", "video"}) {
                // Column names match MediaColumns DATA, DATE_ADDED and MIME_TYPE, so queries the
                // app makes with those constants find them.
                db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, mime_type TEXT)");
            }
            return true;
        }

        String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
            // Projection, selection, arguments and sort order pass straight to SQLite with no
            // grouping, so the app's own ordering, such as newest first, is applied by the table.
            return db.query(table(uri), p, s, a, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            // Returns the row id appended to the given URI, for example .../images/media/1, or -1
            // appended if SQLite rejects the row.
            return Uri.withAppendedPath(uri, "" + db.insert(table(uri), null, v));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Delete and update do nothing and report zero rows changed.
         */
        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    MediaProvider store;
    File dcim;
    /**
     * Serves as both the next date_added and part of the file name: the first photo is
     * photo1000.jpg with date_added 1000, and the counter then moves to 1001.
     */
    int added = 1000;

    @Before
    public void setUp() {
        // Registering under "media" makes resolver calls on MediaStore URIs reach this provider.
        store = Robolectric.setupContentProvider(MediaProvider.class, "media");
        dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
    }

    @After
    public void tearDown() {
        store.db.close();
    }

    void addToStore(Uri uri, File f, String mime) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        v.put(MediaStore.MediaColumns.DATE_ADDED, added++);
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
    }

    /** A landscape photo of one colour with a green left quarter, added to the store. */
    String photo(int color) throws Exception {
        // A 400x200 fill of the given colour; clipping to the left 100 pixels makes drawColor
        // paint only that quarter green.
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        Canvas c = new Canvas(b);
        c.clipRect(0, 0, 100, 200);
        c.drawColor(Color.GREEN);
        File f = new File(dcim, "photo" + added + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // JPEG at quality 95 shifts colours slightly, which is why pixel checks go through
            // near().
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        addToStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, f, "image/jpeg");
        return f.getAbsolutePath();
    }

    /** A short video made by ffmpeg, with or without a sound track; the retriever is told what ffprobe finds. */
    String video(boolean sound) throws Exception {
        File f = new File(dcim, "video" + added + ".mp4");
        // One second of 160x120 test pattern at 10 frames per second; -y overwrites any file left
        // at that name.
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=s=160x120:d=1:r=10"));
        if (sound) {
            // A second lavfi input adds a one-second sine tone encoded as AAC, giving the file an
            // audio stream.
            cmd.addAll(List.of("-f", "lavfi", "-i", "sine=duration=1", "-c:a", "aac"));
        }
        cmd.addAll(List.of("-c:v", "libx264", "-pix_fmt", "yuv420p", f.getAbsolutePath()));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries",
                "stream=codec_type", "-of", "csv=p=0", f.getAbsolutePath()).start();
        // ffprobe prints "audio" once per audio stream and nothing when there is none, so the
        // assertion below confirms the file matches the request.
        String audio = new String(probe.getInputStream().readAllBytes()).trim();
        probe.waitFor();
        assertEquals(sound, audio.equals("audio"));
        // Only sounding videos get HAS_AUDIO "yes" under their path; silent ones have no such key
        // in the shadow retriever.
        if (!audio.isEmpty()) {
            ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        addToStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, f, "video/mp4");
        return f.getAbsolutePath();
    }

    LVI_FirstActivtiy first() {
        return Robolectric.buildActivity(LVI_FirstActivtiy.class).setup().get();
    }

    Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling lets any work posted by the click run; the result is null if nothing was started.
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity();
    }

    LVI_GalleryActiivty gallery(int button) {
        // The intent carries the selection_limit and pager extras that the first screen sets for
        // the given button.
        return Robolectric.buildActivity(LVI_GalleryActiivty.class, click(first(), button)).setup().get();
    }

    View row(Activity a, int grid, int position) {
        RecyclerView rv = a.findViewById(grid);
        // Scrolling and idling lay the row out; otherwise findViewHolderForAdapterPosition could
        // return null.
        rv.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    void tap(Activity a, int grid, int position) {
        row(a, grid, position).findViewById(R.id.image_resource).performClick();
        ShadowLooper.idleMainLooper();
    }

    boolean marked(Activity a, int grid, int position) {
        return row(a, grid, position).findViewById(R.id.img_selected).getVisibility() == View.VISIBLE;
    }

    String count(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_count)).getText().toString();
    }

    @Test
    public void firstScreenRoutesAndLimits() {
        Intent i = click(first(), R.id.btn_video_edit);
        assertEquals(LVI_GalleryActiivty.class.getName(), i.getComponent().getClassName());
        // The video editor allows two picks and opens the gallery on page 0; the status maker
        // below allows twelve on page 1.
        assertEquals(2, i.getIntExtra("selection_limit", -1));
        assertEquals(0, i.getIntExtra("pager", -1));
        // A static flag set by the first screen, so it reflects whichever button was pressed last.
        assertTrue(LVI_Utills.is_videoavail);

        i = click(first(), R.id.btn_status_maker);
        assertEquals(12, i.getIntExtra("selection_limit", -1));
        assertEquals(1, i.getIntExtra("pager", -1));
        assertFalse(LVI_Utills.is_videoavail);

        assertEquals(LVI_CreationActivity.class.getName(), click(first(), R.id.btn_creation).getComponent().getClassName());
        assertEquals(LVI_MainActivity.class.getName(), click(first(), R.id.img_back).getComponent().getClassName());
    }

    @Test
    public void videosToggleWithSoundCheckLimitAndStrip() throws Exception {
        // Made in the order a, b, silent, so the grid reads silent at 0, b at 1, a at 2.
        String a = video(true), b = video(true), silent = video(false);
        LVI_GalleryActiivty g = gallery(R.id.btn_video_edit);
        RecyclerView grid = g.findViewById(R.id.rcv_videos);
        assertEquals(3, grid.getAdapter().getItemCount());

        tap(g, R.id.rcv_videos, 0); // newest first: the silent one
        assertEquals(g.getString(R.string.no_sound), ShadowToast.getTextOfLatestToast());
        assertEquals("0 " + g.getString(R.string.selected), count(g));

        tap(g, R.id.rcv_videos, 2);
        tap(g, R.id.rcv_videos, 1);
        // selectedpath keeps tap order, so a tapped before b gives [a, b].
        assertEquals(List.of(a, b), LVI_Utills.selectedpath);
        assertTrue(marked(g, R.id.rcv_videos, 2));
        tap(g, R.id.rcv_videos, 0);
        // The third pick is the silent video, yet the toast is the limit message, so a full
        // selection is reported as such.
        assertEquals("Video Selection Limit Is 2", ShadowToast.getTextOfLatestToast());
        assertFalse(LVI_Utills.selectedpath.contains(silent));

        tap(g, R.id.rcv_videos, 2); // a again: unselected
        assertEquals(List.of(b), LVI_Utills.selectedpath);
        assertFalse(marked(g, R.id.rcv_videos, 2));
        // Tapping a again appends it after b, giving [b, a] and two selected.
        tap(g, R.id.rcv_videos, 2);
        assertEquals("2 " + g.getString(R.string.selected), count(g));

        RecyclerView strip = g.findViewById(R.id.rcv_selected);
        // The strip follows selectedpath, so position 0 is b, and removing it clears the mark on
        // b's grid row 1.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick(); // removes b
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(a), LVI_Utills.selectedpath);
        assertEquals(1, strip.getAdapter().getItemCount());
        assertFalse(marked(g, R.id.rcv_videos, 1));
        assertEquals("1 " + g.getString(R.string.selected), count(g));

        // A single selected video is enough for next to open the blur and join screen.
        assertEquals(LVI_VideoBlur_Concate.class.getName(), click(g, R.id.img_next).getComponent().getClassName());
    }

    @Test
    public void imagesToggleUpToTwelveStripAndBack() throws Exception {
        for (int i = 0; i < 13; i++) {
            // Colours step by 19 per photo, red rising and blue falling, so all thirteen differ;
            // the last is rgb(228, 0, 27).
            photo(Color.rgb(i * 19, 0, 255 - i * 19));
        }
        LVI_GalleryActiivty g = gallery(R.id.btn_status_maker);
        for (int i = 0; i < 13; i++) {
            tap(g, R.id.rcv_images, i);
        }
        assertEquals("Image Selection Limit Is 12", ShadowToast.getTextOfLatestToast());
        assertEquals("12 " + g.getString(R.string.selected), count(g));
        // The thirteenth tap is refused, so row 12 stays unmarked.
        assertFalse(marked(g, R.id.rcv_images, 12));
        tap(g, R.id.rcv_images, 3);
        assertEquals(11, LVI_Utills.selectedpath.size());
        assertFalse(marked(g, R.id.rcv_images, 3));

        RecyclerView strip = g.findViewById(R.id.rcv_selected);
        strip.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // After row 3 was removed, the first strip entry is row 0, the first one tapped.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(10, LVI_Utills.selectedpath.size());
        assertFalse(marked(g, R.id.rcv_images, 0));
        assertTrue(marked(g, R.id.rcv_images, 1));

        File images = new File(Environment.getExternalStorageDirectory(), g.getString(R.string.appfolder) + "/" + g.getString(R.string.images));
        // A leftover frame file in the images folder; pressing back must remove the folder along
        // with it.
        assertTrue(new File(images, "0.jpg").createNewFile());
        assertEquals(LVI_FirstActivtiy.class.getName(), click(g, R.id.img_back).getComponent().getClassName());
        assertFalse(images.exists());
    }

    static boolean near(int pixel, int color) {
        // Sums the channel differences; for example, a decoded red of (250, 3, 2) is 11 from pure
        // red and passes under 40.
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    @Test
    public void nextNeedsTwoImagesThenWritesBlurredFrames() throws Exception {
        int[] colors = {Color.RED, Color.BLUE, Color.YELLOW};
        for (int c : colors) {
            photo(c);
        }
        LVI_GalleryActiivty g = gallery(R.id.btn_status_maker);
        // Red was made first, so it sits last at position 2 and is picked first.
        tap(g, R.id.rcv_images, 2); // the red one, oldest
        g.findViewById(R.id.img_next).performClick();
        // One image is not enough, so next only toasts and starts nothing.
        assertEquals(g.getString(R.string.limit_images), ShadowToast.getTextOfLatestToast());
        tap(g, R.id.rcv_images, 1);
        tap(g, R.id.rcv_images, 0);
        g.findViewById(R.id.img_next).performClick();
        // peekNextStartedActivity does not consume the intent, leaving it for the assertion below.
        Await.until(() -> shadowOf(g).peekNextStartedActivity() != null, 30000);
        assertEquals(LVI_SlideshowActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());

        File images = new File(Environment.getExternalStorageDirectory(), g.getString(R.string.appfolder) + "/" + g.getString(R.string.images));
        int w = LVI_Utills.VIDEO_WIDTH, h = LVI_Utills.VIDEO_HEIGHT;
        for (int i = 0; i < 3; i++) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Frames are numbered in selection order, so 0.jpg, 1.jpg and 2.jpg should show red,
            // blue and yellow.
            Bitmap frame = BitmapFactory.decodeFile(new File(images, i + ".jpg").getAbsolutePath(), o);
            assertEquals("image/jpeg", o.outMimeType);
            assertEquals(w, frame.getWidth());
            assertEquals(h, frame.getHeight());
            assertTrue(near(frame.getPixel(w / 2, h / 2), colors[i])); // the photo, fitted
            assertTrue(near(frame.getPixel(w / 16, h / 2), Color.GREEN)); // its left quarter, whole
            assertTrue(near(frame.getPixel(w / 16, h / 16), colors[i])); // the cropped copy behind it
        }
        // Three picks yield three frames and no more.
        assertFalse(new File(images, "3.jpg").exists());
    }

    @Test
    public void backWhileFramesAreSavedOpensNoSlideshow() throws Exception {
        photo(Color.RED);
        photo(Color.BLUE);
        LVI_GalleryActiivty g = gallery(R.id.btn_status_maker);
        tap(g, R.id.rcv_images, 0);
        tap(g, R.id.rcv_images, 1);
        g.findViewById(R.id.img_next).performClick();
        // Back comes straight after next, while the frame-saving task is still running.
        g.onBackPressed();
        // AsyncTask runs its work one task at a time: this one runs once the frames' task is done.
        AtomicBoolean saved = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> saved.set(true));
        Await.until(saved::get, 30000);
        // Runs whatever the saving task posted back to the main thread, where a slideshow start
        // would appear if back had not stopped it.
        ShadowLooper.idleMainLooper();
        assertEquals(LVI_FirstActivtiy.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        // The first screen opened by back is the only start, so no slideshow followed.
        assertNull(shadowOf(g).getNextStartedActivity());
    }
}
