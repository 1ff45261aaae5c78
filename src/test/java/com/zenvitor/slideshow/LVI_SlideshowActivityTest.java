/*
 * Robolectric tests of LVI_SlideshowActivity, which turns the selected pictures into an mp4 and
 * then starts LVI_SlideShow_Play_Activity on it. The result is checked with the machine's ffmpeg
 * and ffprobe. Before each test, writeFrames writes three solid red, green and blue JPEGs into the
 * app's images folder and puts three entries into LVI_Utills.selectedpath. renderAndWait presses
 * next, waits for the screen to finish and returns the intent that starts the player. pixelAt,
 * duration and audioStreams then probe the movie named by the intent's "path" extra.
 */
package com.zenvitor.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvitor.photovideoeditorwithsong.Await;
import com.zenvitor.photovideoeditorwithsong.LVI_GalleryActiivty;
import com.zenvitor.photovideoeditorwithsong.LVI_Select_Audio;
import com.zenvitor.photovideoeditorwithsong.LVI_SlideShow_Play_Activity;
import com.zenvitor.photovideoeditorwithsong.LVI_Utills;
import com.zenvitor.photovideoeditorwithsong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class LVI_SlideshowActivityTest {
    /**
     * Resource strings come from this application, for folder names, toasts and the expected error
     * texts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File appFolder, images;

    /** Does what the gallery does: three frames of the screen's size and the selection. */
    @Before
    public void writeFrames() throws IOException {
        Await.forgetFileProviderRoots();
        // Folder names are read from string resources. mkdirs creates both the app folder and its
        // images folder when they are missing.
        appFolder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.appfolder));
        images = new File(appFolder, app.getString(R.string.images));
        images.mkdirs();
        // selectedpath is static, so it is cleared first; otherwise entries from earlier tests
        // would pile up.
        LVI_Utills.selectedpath.clear();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            Bitmap b = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
            b.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(new File(images, i + ".jpg"))) {
                // JPEG at quality 90 does not keep the colours exact, which is why later checks
                // use ranges such as above 200 or below 60.
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            LVI_Utills.selectedpath.add("/photos/" + i + ".jpg");
        }
    }

    private static String run(String... cmd) throws Exception {
        // Stderr is merged into stdout so that, when a command fails, its error message becomes
        // the assertion message.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out.trim();
    }

    /** The colour of a small patch at the middle height, x a share of the width. */
    private static int[] pixelAt(String movie, double sec, double x) throws Exception {
        // Crops an 8x8 patch whose left edge is at x times the width and whose top is at
        // mid-height, then scales it to one pixel, which averages the patch. On a 640-wide frame,
        // x of 0.2 starts the patch at column 128.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "" + sec, "-i", movie, "-frames:v", "1",
                "-vf", "crop=8:8:iw*" + x + ":ih/2,scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        InputStream in = p.getInputStream();
        // read gives -1 for any byte ffmpeg did not write, and the exit code is not checked here.
        int[] rgb = {in.read(), in.read(), in.read()};
        p.waitFor();
        return rgb;
    }

    private static double duration(String movie) throws Exception {
        // ffprobe prints only the container duration in seconds, such as "7.020000", which is
        // parsed as a double.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", movie));
    }

    private static String audioStreams(String movie) throws Exception {
        // Prints "audio" once for each audio stream, and an empty string when the file has no
        // sound.
        return run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_type", "-of", "csv=p=0", movie);
    }

    private static Intent renderAndWait(LVI_SlideshowActivity activity) {
        activity.findViewById(R.id.movie_next).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_create).getVisibility());
        // Allows up to two minutes for the whole render before the screen finishes.
        Await.until(() -> activity.isFinishing(), 120000);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(LVI_SlideShow_Play_Activity.class.getName(), play.getComponent().getClassName());
        return play;
    }

    @Test
    public void nextWithMusicGreyFilterAndTransitionSavesTheMovieAndPlaysIt() throws Exception {
        File music = new File(appFolder, app.getString(R.string.music));
        music.mkdirs();
        String mp3 = new File(music, "song.mp3").getAbsolutePath();
        // Makes a 12-second tone, longer than the 7-second movie, as an mp3 in the app's music
        // folder.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=12", "-c:a", "libmp3lame", mp3);

        LVI_SlideshowActivity activity = Robolectric.buildActivity(LVI_SlideshowActivity.class).setup().get();

        activity.findViewById(R.id.movie_music).performClick();
        // The music button must start LVI_Select_Audio for a result. The test then answers it with
        // RESULT_OK and the mp3 in "musicpath".
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LVI_Select_Audio.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("musicpath", mp3));

        activity.findViewById(R.id.movie_filter).performClick();
        View strip = activity.findViewById(R.id.relative_filter);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Inkwell, the grey one, is the 11th thumbnail.
        RecyclerView rv = activity.findViewById(R.id.rv_filter);
        rv.scrollToPosition(10);
        // The RecyclerView is measured and laid out by hand at 320x100, so its children, including
        // position 10 after the scroll, get bound view holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 100);
        rv.findViewHolderForAdapterPosition(10).itemView.performClick();
        // Pressing the filter button a second time hides the strip again.
        activity.findViewById(R.id.movie_filter).performClick();
        assertEquals(View.GONE, strip.getVisibility());

        activity.findViewById(R.id.movie_transfer).performClick();
        // Picks the second entry of the transition dialog. The last assertion checks that it
        // slides rather than fades.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Intent play = renderAndWait(activity);
        String path = play.getStringExtra("path");
        File movie = new File(path);
        assertEquals(new File(appFolder, app.getString(R.string.slideshow)), movie.getParentFile());
        assertTrue(movie.getName().matches("Slideshow_\\d+\\.mp4"));
        // Three frames of 3 s overlapping 1 s at each of the two joins.
        double seconds = duration(path);
        assertEquals(7.0, seconds, 0.3);
        assertEquals("audio", audioStreams(path));
        // The player opens on it (its retriever told what the file holds, as a device would).
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + (long) (seconds * 1000));
        LVI_SlideShow_Play_Activity player = Robolectric.buildActivity(LVI_SlideShow_Play_Activity.class, play).setup().get();
        assertEquals(path, shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoPath());
        // 0.5, 3.5 and 6.5 s fall inside the red, green and blue pictures, away from the joins. A
        // spread of under 12 between channels means grey.
        for (double sec : new double[]{0.5, 3.5, 6.5}) {
            int[] rgb = pixelAt(path, sec, 0.5);
            assertTrue(rgb[0] + "," + rgb[1] + "," + rgb[2], Math.abs(rgb[0] - rgb[1]) < 12 && Math.abs(rgb[1] - rgb[2]) < 12);
        }
        // Half way through the first join, slideleft shows the two frames side by side (a fade
        // would mix them evenly).
        assertTrue(Math.abs(pixelAt(path, 2.5, 0.2)[0] - pixelAt(path, 2.5, 0.8)[0]) > 40);
    }

    @Test
    public void nextWithNothingPickedHasNoSoundAndTheFramesColours() throws Exception {
        LVI_SlideshowActivity activity = Robolectric.buildActivity(LVI_SlideshowActivity.class).setup().get();
        String path = renderAndWait(activity).getStringExtra("path");
        assertEquals(7.0, duration(path), 0.3);
        // With no music picked, the movie must have no audio stream at all.
        assertEquals("", audioStreams(path));
        int[] rgb = pixelAt(path, 0.5, 0.5);
        // With no filter picked, the first picture stays clearly red and the last clearly blue.
        assertTrue(rgb[0] > 200 && rgb[1] < 60 && rgb[2] < 60);
        rgb = pixelAt(path, 6.5, 0.5);
        assertTrue(rgb[2] > 200 && rgb[0] < 60);
    }

    @Test
    public void musicThatIsNoSoundFailsAndStays() throws Exception {
        File bad = new File(appFolder, "bad.mp3");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            // A file named .mp3 that holds text, so that decoding it fails during the render.
            out.write("not a sound".getBytes());
        }
        LVI_SlideshowActivity activity = Robolectric.buildActivity(LVI_SlideshowActivity.class).setup().get();
        activity.findViewById(R.id.movie_music).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("musicpath", bad.getAbsolutePath()));
        activity.findViewById(R.id.movie_next).performClick();
        // The overlay going away marks the end of the failed render, and the test allows up to 60
        // s for it.
        Await.until(() -> activity.findViewById(R.id.relative_create).getVisibility() == View.GONE, 60000);
        assertEquals(app.getString(R.string.slideshow_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The slideshow folder must be left empty, with no partial movie.
        assertEquals(0, new File(appFolder, app.getString(R.string.slideshow)).list().length);
    }

    @Test
    public void backReturnsToTheGalleryImagesPage() {
        LVI_SlideshowActivity activity = Robolectric.buildActivity(LVI_SlideshowActivity.class).setup().get();
        activity.findViewById(R.id.img_back).performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertNotNull(back);
        assertEquals(LVI_GalleryActiivty.class.getName(), back.getComponent().getClassName());
        // The default of 0 means a missing "pager" extra also fails this check; 1 opens the
        // gallery on its images page.
        assertEquals(1, back.getIntExtra("pager", 0));
        assertTrue(activity.isFinishing());
    }
}
