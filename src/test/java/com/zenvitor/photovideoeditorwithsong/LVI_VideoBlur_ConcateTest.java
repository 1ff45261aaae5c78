/*
 * Robolectric checks of the step that blurs portrait videos and joins the selected videos, run
 * against real ffmpeg output. Inputs are made with ffmpeg, and probe reads results back through
 * ffprobe. DeviceRetriever and the MediaPlayer hooks in setUp give the activity durations and
 * video sizes read from the real files. Each test puts its input paths in the static
 * LVI_Utills.selectedpath before building the activity, and then reads that same list back,
 * because the activity replaces entries in it. Results are awaited by polling for a started
 * activity, a label text or a running ffmpeg child process.
 */
package com.zenvitor.photovideoeditorwithsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LVI_VideoBlur_ConcateTest.DeviceRetriever.class)
public class LVI_VideoBlur_ConcateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * All input videos go to a videos folder under the cache directory, apart from the app's own
     * output folders.
     */
    private final File dir = new File(app.getCacheDir(), "videos");

    /** The retriever answers from the file itself, as a device's would. */
    @Implements(MediaMetadataRetriever.class)
    public static class DeviceRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        protected void setDataSource(Context context, Uri uri) {
            // Reads the duration straight from the file at the URI's path, so this works only for
            // file-backed URIs.
            Map<String, String> p = probe(uri.getPath());
            // Registers the duration in milliseconds under the URI string before the real
            // setDataSource runs, so the lookup it does finds the value; for example, 2.000000 s
            // becomes "2000".
            addMetadata(uri.toString(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                    "" + Math.round(Double.parseDouble(p.get("duration")) * 1000));
            super.setDataSource(context, uri);
        }
    }

    static String run(String... cmd) {
        try {
            // stderr is merged into stdout, so one read drains both streams and the output holds
            // any error text.
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            // A non-zero exit fails the test with the tool's output as the message; any exception
            // is rethrown as AssertionError.
            assertEquals(out, 0, p.waitFor());
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** width, height, duration and codec_type lines of a file (ffprobe). */
    static Map<String, String> probe(String path) {
        Map<String, String> m = new HashMap<>();
        // With default=nw=1, ffprobe prints one key=value line per entry, stream by stream and
        // then the format duration.
        for (String line : run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,width,height:format=duration", "-of", "default=nw=1", path).split("\n")) {
            String[] kv = line.split("=", 2);
            // Keys that repeat are joined with commas in stream order; for example, a video stream
            // followed by an audio stream gives codec_type "video,audio", while width and height
            // appear only once.
            m.merge(kv[0], kv[1], (a, b) -> a + "," + b);
        }
        return m;
    }

    private String video(String name, int w, int h, String seconds, int fps) {
        File f = new File(dir, name);
        // testsrc gives w x h frames at fps for the given seconds, with a sine track of the same
        // length; -shortest keeps the two streams equal.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=s=" + w + "x" + h + ":r=" + fps + ":d=" + seconds,
                "-f", "lavfi", "-i", "sine=d=" + seconds, "-c:v", "libx264", "-preset", "ultrafast",
                "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", f.getPath());
        return f.getPath();
    }

    @Before
    public void setUp() {
        dir.mkdirs();
        // The player knows the length once prepared and then reports the video size on the main
        // looper, as the device's player does.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(
                (int) Math.round(Double.parseDouble(probe(path(ds)).get("duration")) * 1000), 0));
        // Runs once per player, at creation. The post means the size check happens on a later turn
        // of the main looper, and it fires only if the player is prepared by then and has a size
        // listener set.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> new Handler(Looper.getMainLooper()).post(() -> {
            // The size listener is read from MediaPlayer's private field, because MediaPlayer has
            // no getter for it.
            MediaPlayer.OnVideoSizeChangedListener l = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
            if (shadow.isPrepared() && l != null) {
                Map<String, String> p = probe(path(shadow.getDataSource()));
                l.onVideoSizeChanged(player, Integer.parseInt(p.get("width")), Integer.parseInt(p.get("height")));
            }
        }));
    }

    private static String path(Object dataSource) {
        // The file path is read from the DataSource object's private dataSource field.
        return ReflectionHelpers.getField(dataSource, "dataSource");
    }

    private File folder(int name) {
        return new File(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.appfolder)), app.getString(name));
    }

    @Test
    public void portraitIsBlurredAndJoinedWithLandscapeThenEditorOpens() {
        String portrait = video("portrait.mp4", 180, 320, "2", 25);
        String landscape = video("landscape.mp4", 320, 180, "2", 25);
        LVI_Utills.selectedpath = new ArrayList<>(Arrays.asList(portrait, landscape));
        LVI_VideoBlur_Concate activity = Robolectric.buildActivity(LVI_VideoBlur_Concate.class).setup().get();

        // Completion is detected by the activity starting another screen, which is checked for up
        // to 60000 ms.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 60000);
        assertEquals("Process :- 3/3", activity.tv_process.getText().toString());
        assertEquals("100%", activity.tv_progress1.getText().toString());
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(LVI_VideoEdit.class.getName(), editor.getComponent().getClassName());
        // The expected output is a square whose side equals the display width in pixels.
        int side = app.getResources().getDisplayMetrics().widthPixels;
        String joined = editor.getStringExtra("path");
        assertEquals(folder(R.string.merger), new File(joined).getParentFile());
        Map<String, String> j = probe(joined);
        assertEquals("video,audio", j.get("codec_type"));
        assertEquals(side + "," + side, j.get("width") + "," + j.get("height"));
        // Two 2-second inputs should join to about 4 seconds, allowing 0.3 s either way.
        assertEquals(4.0, Double.parseDouble(j.get("duration")), 0.3);

        // The activity has replaced the portrait entry with its blurred copy in the blurvideo
        // folder; the landscape entry is left as it was.
        String blurred = LVI_Utills.selectedpath.get(0);
        assertEquals(folder(R.string.blurvideo), new File(blurred).getParentFile());
        Map<String, String> b = probe(blurred);
        assertEquals(side + "," + side, b.get("width") + "," + b.get("height"));
        assertEquals("video,audio", b.get("codec_type"));
        assertEquals(landscape, LVI_Utills.selectedpath.get(1));
        assertTrue(activity.isFinishing());
    }

    private static boolean ffmpegRuns() {
        // Looks for a descendant process of this JVM whose command ends with ffmpeg, which is how
        // the test sees a job that is still running.
        return ProcessHandle.current().descendants().anyMatch(p -> p.info().command().orElse("").endsWith("ffmpeg"));
    }

    @Test
    public void backEndsTheRunningBlur() {
        // A 300-second portrait video at 2 fps keeps the blur running long enough for back to
        // interrupt it.
        String portrait = video("long.mp4", 180, 320, "300", 2);
        LVI_Utills.selectedpath = new ArrayList<>(Arrays.asList(portrait));
        LVI_VideoBlur_Concate activity = Robolectric.buildActivity(LVI_VideoBlur_Concate.class).setup().get();
        // A progress label that has moved off 0% shows that ffmpeg has started.
        Await.until(() -> !activity.tv_progress1.getText().toString().equals("0%"), 30000);
        assertTrue(ffmpegRuns());

        activity.onBackPressed();
        // Back must end the ffmpeg child within 10000 ms; the activity's own task check must then
        // agree.
        Await.until(() -> !ffmpegRuns(), 10000);
        assertFalse(activity.ffmpeg.isCommandRunning(activity.ffTask));
        assertTrue(activity.isFinishing());
        assertEquals(LVI_MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper idles, the list still holds the original portrait path, because a blur
        // that was stopped never replaces it.
        assertEquals(portrait, LVI_Utills.selectedpath.get(0));
    }

    /** Three landscape videos are joined whole, and the editor opens once, when the join has ended. */
    @Test
    public void threeVideosAreJoinedAndTheEditorOpensOnceTheJoinEnds() throws Exception {
        LVI_Utills.selectedpath = new ArrayList<>(Arrays.asList(video("a.mp4", 320, 180, "2", 25),
                video("b.mp4", 320, 180, "2", 25), video("c.mp4", 320, 180, "2", 25)));
        LVI_VideoBlur_Concate activity = Robolectric.buildActivity(LVI_VideoBlur_Concate.class).setup().get();
        // The main looper waits until ffmpeg has begun to write the joined file.
        long end = System.currentTimeMillis() + 30000;
        // Polls from the test thread, every 5 ms for at most 30000 ms, until mergepath is set and
        // its file exists on disk.
        while ((activity.mergepath == null || !new File(activity.mergepath).exists()) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // "finish" in the progress label marks the end of the join; the idle that follows runs
        // whatever the activity posts after it.
        Await.until(() -> "finish".equals(activity.tv_progress.getText().toString()), 60000);
        ShadowLooper.idleMainLooper();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(LVI_VideoEdit.class.getName(), editor.getComponent().getClassName());
        // A second read returning null shows the editor was started exactly once.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Three 2-second inputs give about 6 seconds.
        assertEquals(6.0, Double.parseDouble(probe(editor.getStringExtra("path")).get("duration")), 0.3);
    }

    @Test
    public void failedJoinSaysSoAndGoesHome() {
        String sound = video("sound.mp4", 320, 180, "1", 25);
        String silent = new File(dir, "silent.mp4").getPath();
        // Copies the streams with -an, giving the same video without audio, so the two inputs have
        // different stream layouts.
        run("ffmpeg", "-y", "-v", "error", "-i", sound, "-an", "-c", "copy", silent);
        LVI_Utills.selectedpath = new ArrayList<>(Arrays.asList(sound, silent));
        LVI_VideoBlur_Concate activity = Robolectric.buildActivity(LVI_VideoBlur_Concate.class).setup().get();
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 60000);
        assertEquals(LVI_MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The latest toast must carry this exact text.
        assertEquals("Failed To Create Video", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
