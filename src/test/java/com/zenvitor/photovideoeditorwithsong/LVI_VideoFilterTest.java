/*
 * Robolectric tests that drive the LVI_VideoFilter screen through its views and check the saved
 * video with the machine's ffmpeg program. The video helper encodes a real test video with ffmpeg.
 * It also registers the video's format with ShadowMediaExtractor, because that shadow does not
 * read the file itself. The open helper starts the screen on a video, and saved lists the .mp4
 * files the screen has written. The ffmpegIdle helper waits for every queued FFmpeg command to
 * report, so a test can check files only after a killed or failed command has ended.
 */
package com.zenvitor.photovideoeditorwithsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.lf.filter.helper.LVI_FilterTypeHelper;
import com.lf.filter.helper.LVI_MagicFilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

@RunWith(RobolectricTestRunner.class)
public class LVI_VideoFilterTest {

    /**
     * Puts "-loglevel error" after the program name. Stderr is discarded and stdout is read to the
     * end before waitFor, so neither pipe can fill and stall ffmpeg. A nonzero exit fails the
     * test, with the arguments in the message.
     */
    private static byte[] ffmpeg(String... args) throws Exception {
        // Three extra slots hold the program name and the two log-level words. For example, five
        // arguments give an array of 8, and the arguments are copied in from index 3.
        String[] cmd = new String[args.length + 3];
        cmd[0] = "ffmpeg";
        cmd[1] = "-loglevel";
        cmd[2] = "error";
        System.arraycopy(args, 0, cmd, 3, args.length);
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] out = p.getInputStream().readAllBytes();
        assertEquals("ffmpeg " + String.join(" ", args), 0, p.waitFor());
        return out;
    }

    /** A colourful video with sound, and the extractor told what it holds. */
    private static String video(int seconds) throws Exception {
        File f = File.createTempFile("video", ".mp4");
        // Uses two generated inputs: a moving gradient at 320x240 and 25 fps, and a sine tone,
        // each `seconds` long. -y is needed because createTempFile has already made the file, and
        // -shortest ends the output with the shorter stream.
        ffmpeg("-y", "-f", "lavfi", "-i", "gradients=s=320x240:r=25:c0=0x704030:c1=0x3060a0:d=" + seconds,
                "-f", "lavfi", "-i", "sine=d=" + seconds, "-c:v", "libx264", "-preset", "ultrafast",
                "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", f.getPath());
        // The shadow extractor only knows what it is told, so this format repeats the size and
        // frame rate just encoded.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        // The duration is in microseconds, so 3 s gives 3000000. The long literal keeps the
        // multiplication from overflowing int for long videos.
        format.setLong(MediaFormat.KEY_DURATION, seconds * 1000000L);
        // The track is registered with no sample data, so only its format can be read.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), format, new byte[0]);
        return f.getPath();
    }

    /** Mean difference between colour channels of a frame in the middle: 0 for grey. */
    private static double colourfulness(String path) throws Exception {
        // Seeks to 1 s and writes one frame as raw RGB to stdout. A 320x240 frame gives 230400
        // bytes.
        byte[] rgb = ffmpeg("-ss", "1", "-i", path, "-frames:v", "1", "-pix_fmt", "rgb24", "-f", "rawvideo", "-");
        double sum = 0;
        for (int i = 0; i < rgb.length; i += 3) {
            // Masking with 255 turns Java's signed byte into 0 to 255, so a byte of -1 reads as
            // 255.
            int r = rgb[i] & 255, g = rgb[i + 1] & 255, b = rgb[i + 2] & 255;
            // A pixel of the gradient colour 0x704030 scores |112-64| + |64-48| = 64, while a grey
            // pixel, with all channels equal, scores 0.
            sum += Math.abs(r - g) + Math.abs(g - b);
        }
        // Divides by the pixel count, 76800 for a 320x240 frame.
        return sum / (rgb.length / 3);
    }

    private static LVI_VideoFilter open(String path) {
        Intent intent = new Intent().putExtra("videopath", path);
        return Robolectric.buildActivity(LVI_VideoFilter.class, intent).setup().get();
    }

    private static File[] saved() {
        File folder = new File(Environment.getExternalStorageDirectory(), "PhotoVideoEditor");
        // listFiles gives null when the folder does not exist yet, and that case is turned into an
        // empty array so tests can assert a length of 0.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".mp4"));
        return files == null ? new File[0] : files;
    }

    /** Waits until every ffmpeg command queued so far has ended and reported. */
    private static void ffmpegIdle(Activity activity) {
        // A one-element array lets the callback set a flag that a plain local variable could not,
        // since locals used there must be effectively final.
        boolean[] done = {false};
        // Queues a harmless -version command. FFmpeg runs commands one at a time in the order they
        // were queued, so by the time this one finishes, every earlier command has finished too.
        FFmpeg.getInstance(activity).execute(new String[]{"-version"}, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        Await.until(() -> done[0], 20000);
    }

    @Test
    public void inkwellSavedReturnsGreyVideo() throws Exception {
        String input = video(3);
        LVI_VideoFilter activity = open(input);
        activity.findViewById(R.id.filter).performClick();
        RecyclerView strip = activity.findViewById(R.id.rv_filter);
        // The strip holds 17 filter thumbnails, and position 10 is picked below.
        assertEquals(17, strip.getAdapter().getItemCount());
        // Scrolling first makes the RecyclerView bind a view holder for position 10. Until then
        // findViewHolderForAdapterPosition returns null, hence the wait.
        strip.scrollToPosition(10);
        Await.until(() -> strip.findViewHolderForAdapterPosition(10) != null, 2000);
        strip.findViewHolderForAdapterPosition(10).itemView.performClick();

        activity.findViewById(R.id.save).performClick();
        // Saving shows the relative_save overlay at once. The test then allows up to 30 s for the
        // render and for the screen to finish.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_save).getVisibility());
        Await.until(activity::isFinishing, 30000);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String out = shadowOf(activity).getResultIntent().getStringExtra("videopath");
        // The returned path must also be the one kept in LVI_Utills.filterpath.
        assertEquals(out, LVI_Utills.filterpath);
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());
        // Both thresholds are needed: the input must be clearly coloured (above 20) and the output
        // nearly grey (below 3), which shows the chosen filter reached the saved file.
        assertTrue(colourfulness(input) > 20);
        assertTrue(colourfulness(out) < 3);

        // Opened again, the strip marks the filter chosen last.
        LVI_VideoFilter again = open(input);
        // The filter button is not pressed here; the check only needs the holder at position 10 to
        // be bound.
        RecyclerView strip2 = again.findViewById(R.id.rv_filter);
        strip2.scrollToPosition(10);
        Await.until(() -> strip2.findViewHolderForAdapterPosition(10) != null, 2000);
        assertEquals(View.VISIBLE, strip2.findViewHolderForAdapterPosition(10).itemView
                .findViewById(R.id.img_filter1).getVisibility());
    }

    @Test
    public void cancelStopsTheSaveAndLeavesNoFile() throws Exception {
        // A 10-second input keeps the render running long enough to be cancelled partway.
        LVI_VideoFilter activity = open(video(10));
        // The machine renders faster than the user taps: ffmpeg reads the input at its own pace.
        File slow = File.createTempFile("ffmpeg", ".sh");
        Files.writeString(slow.toPath(), "#!/bin/sh\nexec ffmpeg -re \"$@\"\n");
        assertTrue(slow.setExecutable(true));
        // FFmpeg reads this property each time a command starts. Clearing it once progress is
        // above 0 means only the save command used the slowed script, and the -version command in
        // ffmpegIdle uses plain ffmpeg.
        System.setProperty("ffmpeg.path", slow.getPath());
        ProgressBar progress = activity.findViewById(R.id.progress);
        activity.findViewById(R.id.save).performClick();
        Await.until(() -> progress.getProgress() > 0, 20000);
        System.clearProperty("ffmpeg.path");
        // The output file already exists while ffmpeg is still writing it, so cancelling has to
        // delete it.
        assertEquals(1, saved().length);
        activity.findViewById(R.id.img_cancel).performClick();
        // Waits for the killed command's callbacks, which may be the ones that remove the file and
        // hide the overlay, before checking.
        ffmpegIdle(activity);

        assertEquals(0, saved().length);
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.relative_save).getVisibility());
    }

    @Test
    public void videoGoneBeforeSaveSaysSoAndLeavesNoFile() throws Exception {
        String input = video(1);
        LVI_VideoFilter activity = open(input);
        // The file is deleted after the screen has opened, so opening still succeeds and only the
        // ffmpeg run at save time fails.
        new File(input).delete();
        activity.findViewById(R.id.save).performClick();
        ffmpegIdle(activity);

        assertEquals(activity.getString(R.string.filter_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().length);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noVideoTrackClosesTheScreen() throws Exception {
        File audio = File.createTempFile("sound", ".m4a");
        ffmpeg("-y", "-f", "lavfi", "-i", "sine=d=1", "-c:a", "aac", audio.getPath());
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(audio.getPath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), new byte[0]);
        // Only create() is run, so the check is that onCreate alone finishes the screen when the
        // extractor reports no video track.
        LVI_VideoFilter activity = Robolectric.buildActivity(LVI_VideoFilter.class,
                new Intent().putExtra("videopath", audio.getPath())).create().get();

        assertTrue(activity.isFinishing());
        // The exact toast text is "Media Format Null".
        assertEquals("Media Format Null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyTypeHasItsOwnExpressionThatFfmpegAccepts() throws Exception {
        Set<String> expressions = new HashSet<>();
        for (LVI_MagicFilterType type : LVI_MagicFilterType.values()) {
            String expression = LVI_FilterTypeHelper.FilterType2Ffmpeg(type);
            // HashSet.add returns false for an expression already seen, so two filter types
            // sharing one expression fail with both named.
            assertTrue(type + " repeats " + expression, expressions.add(expression));
            // Runs each expression on a 0.2-second 64x48 test source and throws the output away
            // (-f null), so only ffmpeg's acceptance of the filter is checked, through its exit
            // code.
            ffmpeg("-f", "lavfi", "-i", "testsrc2=s=64x48:d=0.2", "-vf", expression, "-f", "null", "-");
        }
    }
}
