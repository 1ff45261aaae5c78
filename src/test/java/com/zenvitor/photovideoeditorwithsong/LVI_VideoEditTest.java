/*
 * Robolectric checks of the editor screen, working on real ffmpeg-made videos: rendering a theme
 * overlay, the done action with and without a theme, play and pause, trimming, and a render that
 * ends after back. Before each test, themes copies the six theme videos from the assets into the
 * app's theme folder and registers their lengths. It also sets every MediaPlayer to report
 * theme_0's length. video writes the input where the blur step puts it, and editor opens the
 * screen with that path and fires the VideoView's prepared callback by hand. The outputs are
 * checked with ffprobe for folder, name, duration and sample rate, and one frame is decoded to
 * check pixel colours.
 */
package com.zenvitor.photovideoeditorwithsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LVI_VideoEditTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File appFolder, themeFolder;

    @Before
    public void themes() throws Exception {
        Await.forgetFileProviderRoots();
        appFolder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.appfolder));
        themeFolder = new File(appFolder, app.getString(R.string.theme));
        themeFolder.mkdirs();
        // Copies theme_0.mp4 to theme_5.mp4 and registers each one's duration under its path, so
        // the retriever can answer for them.
        for (int i = 0; i < 6; i++) {
            File theme = new File(themeFolder, "theme_" + i + ".mp4");
            Files.copy(new File("src/main/assets", theme.getName()).toPath(), theme.toPath());
            ShadowMediaMetadataRetriever.addMetadata(theme.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms(theme));
        }
        int themeMs = ms(new File(themeFolder, "theme_0.mp4"));
        // Every player reports theme_0's length, whatever its data source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(themeMs, 0));
    }

    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is trimmed, so single-value probes compare equal to bare strings such as "44100".
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    static String probe(File f, String stream, String entry) throws Exception {
        // stream takes ffprobe's stream specifiers, such as "a" or "v", and entry names the field
        // to print; csv=p=0 leaves only the value.
        return run("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", entry, "-of", "csv=p=0", f.getPath());
    }

    static int ms(File f) throws Exception {
        // Seconds to milliseconds, rounded; for example, 3.5 s gives 3500.
        return Math.round(1000 * Float.parseFloat(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", f.getPath())));
    }

    /** A grey square video with a 48 kHz tone, as the blur step leaves it, known to the retriever. */
    File video(double seconds) throws Exception {
        // Always the same path, blurvideo/joined.mp4; -y lets each call overwrite the file.
        File f = new File(appFolder, app.getString(R.string.blurvideo) + "/joined.mp4");
        f.getParentFile().mkdirs();
        // 0x303030 grey at 320x320 and 25 fps, with a 1 kHz tone sampled at 48000 Hz, both lasting
        // the given seconds.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=0x303030:s=320x320:r=25:d=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=1000:sample_rate=48000:duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", f.getPath());
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms(f));
        return f;
    }

    /** The editor as the blur step opens it, once its player has prepared the video. */
    LVI_VideoEdit editor(File video) throws Exception {
        LVI_VideoEdit ed = Robolectric.buildActivity(LVI_VideoEdit.class,
                new Intent(app, LVI_VideoEdit.class).putExtra("path", video.getPath())).setup().get();
        ShadowVideoView player = shadowOf(ed.videoview);
        // The shadow VideoView has no real decoder, so its duration is set from the file before
        // the prepared callback is fired by hand.
        player.setDuration(ms(video));
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        // Advancing 200 ms lets the work posted from onPrepared run before a test acts.
        shadowOf(ed.getMainLooper()).idleFor(Duration.ofMillis(200));
        return ed;
    }

    /** Taps a theme in the strip and waits for its looped overlay. */
    void pickTheme(LVI_VideoEdit ed, int position) {
        // The holder is looked up by adapter position, so the strip must already have laid out
        // that row.
        ed.rcv_theme.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertEquals(View.VISIBLE, ed.videoview1.getVisibility());
        // A theme is ready once overlaypath is set and the progress dialog has closed, checked for
        // up to 20000 ms.
        Await.until(() -> ed.overlaypath != null && !ed.pd.isShowing(), 20000);
    }

    @Test
    public void themeRenderOpensShareWithKeyedOverlayAndItsSound() throws Exception {
        LVI_VideoEdit ed = editor(video(3.5));
        pickTheme(ed, 1);
        assertTrue(ed.videoview1.isPlaying());
        ed.img_done.performClick();
        ShadowActivity shadow = shadowOf(ed);
        Await.until(() -> shadow.peekNextStartedActivity() != null, 60000);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(LVI_Share_Activity.class.getName(), share.getComponent().getClassName());
        File out = new File(share.getStringExtra("path"));
        assertEquals(new File(appFolder, app.getString(R.string.editor)), out.getParentFile());
        assertTrue(out.getName().startsWith("Theme_"));
        // The source tone is 48000 Hz, so a value of 44100 shows that the render resampled the
        // audio.
        assertEquals("44100", probe(out, "a", "stream=sample_rate"));
        // The rendered video keeps the input's 3.5 s to within 0.07 s.
        assertEquals(3.5, Double.parseDouble(probe(out, "v", "stream=duration")), 0.07);
        // After a theme render, neither the merger folder nor the blurvideo folder remains.
        assertFalse(new File(appFolder, app.getString(R.string.merger)).exists());
        assertFalse(new File(appFolder, app.getString(R.string.blurvideo)).exists());
        // A frame: theme_0's square at (20,20)-(140,140) over the grey video, the green keyed out.
        File png = new File(appFolder, "frame.png");
        run("ffmpeg", "-y", "-v", "error", "-ss", "1", "-i", out.getPath(), "-frames:v", "1", png.getPath());
        Bitmap frame = BitmapFactory.decodeFile(png.getPath());
        // Pixel (80,80) falls on the overlay shape and (250,250) on the grey video.
        int shape = frame.getPixel(80, 80), video = frame.getPixel(250, 250);
        // The shape must be strongly red and blue with little green; the hex colour is the failure
        // message.
        assertTrue(Integer.toHexString(shape), Color.red(shape) > 200 && Color.green(shape) < 50 && Color.blue(shape) > 200);
        // The video pixel must stay within 12 of the source's 0x30 in both red and green.
        assertTrue(Integer.toHexString(video), Math.abs(Color.green(video) - 0x30) < 12 && Math.abs(Color.red(video) - 0x30) < 12);
        assertTrue(ed.isFinishing());
    }

    @Test
    public void withoutThemeDoneMovesTheVideo() throws Exception {
        File video = video(2);
        long size = video.length();
        LVI_VideoEdit ed = editor(video);
        ed.img_done.performClick();
        Intent share = shadowOf(ed).getNextStartedActivity();
        File moved = new File(appFolder, app.getString(R.string.editor) + "/joined.mp4");
        assertEquals(moved.getPath(), share.getStringExtra("path"));
        // An equal size at the editor path, with the source gone, shows that the file was moved
        // rather than re-encoded.
        assertEquals(size, moved.length());
        assertFalse(video.exists());
    }

    @Test
    public void doneWithoutThemeKeepsAVideoAlreadyInTheEditorFolder() throws Exception {
        File made = new File(appFolder, app.getString(R.string.editor) + "/made.mp4");
        made.getParentFile().mkdirs();
        Files.move(video(2).toPath(), made.toPath());
        // Metadata is registered by path, so the moved file needs its own entry.
        ShadowMediaMetadataRetriever.addMetadata(made.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms(made));
        long size = made.length();
        LVI_VideoEdit ed = editor(made);
        ed.img_done.performClick();
        assertEquals(made.getPath(), shadowOf(ed).getNextStartedActivity().getStringExtra("path"));
        // The path and size are unchanged, so the file was neither moved nor rewritten.
        assertEquals(size, made.length());
    }

    @Test
    public void playAfterPauseGoesOnWithoutLoadingTheVideoAgain() throws Exception {
        LVI_VideoEdit ed = editor(video(2));
        ed.img_play1.performClick();
        assertFalse(ed.videoview.isPlaying());
        MediaPlayer.OnPreparedListener loaded = shadowOf(ed.videoview).getOnPreparedListener();
        ed.img_play1.performClick();
        assertTrue(ed.videoview.isPlaying());
        // The same prepared listener as before shows that resuming did not set up the video again.
        assertEquals(loaded, shadowOf(ed.videoview).getOnPreparedListener());
    }

    @Test
    public void trimReturnsTheChosenPartToTheEditor() throws Exception {
        LVI_VideoEdit ed = editor(video(4));
        ed.btn_trim.performClick();
        ShadowActivity.IntentForResult request = shadowOf(ed).getNextStartedActivityForResult();
        // The trim screen is opened for a result under LVI_VideoEdit.TRIM.
        assertEquals(LVI_VideoEdit.TRIM, request.requestCode);
        LVI_TrimmerActivity trim = Robolectric.buildActivity(LVI_TrimmerActivity.class, request.intent).setup().get();
        trim.seek_end.setProgress(3000);
        // With the end at 3000 ms, a start set to 3500 is shown as 0:02.0, not 0:03.5.
        trim.seek_start.setProgress(3500);
        assertEquals("0:02.0", trim.tv_start.getText().toString());
        // Start 1000 and end 3000 mark a 2-second cut, which the output duration checks to within
        // 0.05 s.
        trim.seek_start.setProgress(1000);
        assertEquals("0:01.0", trim.tv_start.getText().toString());
        assertEquals("0:03.0", trim.tv_end.getText().toString());
        trim.img_save.performClick();
        Await.until(trim::isFinishing, 30000);
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        Intent data = shadowOf(trim).getResultIntent();
        File out = new File(data.getStringExtra("videopath"));
        // The trimmed file is written to the merger folder and returned under "videopath".
        assertEquals(new File(appFolder, app.getString(R.string.merger)), out.getParentFile());
        assertEquals(2.0, Double.parseDouble(probe(out, "v", "stream=duration")), 0.05);
        shadowOf(ed).receiveResult(request.intent, Activity.RESULT_OK, data);
        // Handing the result to the editor makes its player load the trimmed file.
        assertEquals(out.getPath(), shadowOf(ed.videoview).getVideoPath());
    }

    @Test
    public void trimCancelKeepsTheVideo() throws Exception {
        File video = video(2);
        LVI_VideoEdit ed = editor(video);
        ed.btn_trim.performClick();
        Intent request = shadowOf(ed).getNextStartedActivityForResult().intent;
        LVI_TrimmerActivity trim = Robolectric.buildActivity(LVI_TrimmerActivity.class, request).setup().get();
        trim.img_back.performClick();
        assertTrue(trim.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(trim).getResultCode());
        // A cancelled result with no data leaves both the editor's videopath and its player's path
        // unchanged.
        shadowOf(ed).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(video.getPath(), ed.videopath);
        assertEquals(video.getPath(), shadowOf(ed.videoview).getVideoPath());
    }

    @Test
    public void renderEndingAfterBackPostsTheNotification() throws Exception {
        LVI_VideoEdit ed = editor(video(4));
        pickTheme(ed, 3);
        ed.img_done.performClick();
        // The done action shows the relative_create panel while the render runs.
        assertEquals(View.VISIBLE, ed.relative_create.getVisibility());
        ed.onBackPressed();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // After back, the finished render is announced by a notification under
        // LVI_Utills.NOTIFICATION_ID rather than by opening a screen.
        Await.until(() -> shadowOf(manager).getNotification(LVI_Utills.NOTIFICATION_ID) != null, 60000);
        Notification n = shadowOf(manager).getNotification(LVI_Utills.NOTIFICATION_ID);
        // The notification's PendingIntent must open the share screen with the rendered Theme_
        // file.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LVI_Share_Activity.class.getName(), open.getComponent().getClassName());
        File out = new File(open.getStringExtra("path"));
        assertTrue(out.getName().startsWith("Theme_") && out.length() > 0);
        // The editor itself must start no activity when the render ends after back.
        assertNull(shadowOf(ed).getNextStartedActivity());
    }
}
