/*
 * Robolectric tests of the creations screen and the two screens its cards open, run on real
 * two-second videos that ffmpeg writes into the app folder's subfolders under each test's external
 * storage, so ffmpeg and ffprobe must be on the path. Each page's list is found through the
 * fragment whose "page" argument matches, and taps() reads back which screen each card starts and
 * which file it passes. playShareDelete drives one file through play, share and delete, then
 * rebuilds the creations screen from the intent the delete starts, so the lists are read again
 * after the file is gone.
 */
package com.zenvitor.photovideoeditorwithsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LVI_CreationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetProviderRoots() {
        // Runs before every test so the content URI checked in playShareDelete is built from this
        // test's storage root and not from a root cached earlier.
        Await.forgetFileProviderRoots();
    }

    /** A real 2 s video; the retriever is told its duration as ffprobe reads it. */
    private File video(int folder, String name, long modified) throws Exception {
        // The file sits at external storage, then the app folder, then the folder named by the
        // given string resource, for example R.string.editor or R.string.slideshow; mkdirs creates
        // any part of that chain that is absent.
        File out = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.appfolder) + "/" + app.getString(folder) + "/" + name);
        out.getParentFile().mkdirs();
        // Test pattern at 160x160, 10 frames per second for 2 s, in H.264; waitFor blocks until
        // the file is written, though the exit code is not checked.
        new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=160x160:rate=10:duration=2",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", out.getPath()).start().waitFor();
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", out.getPath()).start();
        // ffprobe prints the bare container duration, for example 2.000000, which Scanner reads as
        // the first token and which becomes 2000 ms after rounding.
        long ms = Math.round(Double.parseDouble(new Scanner(probe.getInputStream()).next()) * 1000);
        // Keyed on the same data source the app gets from the file path, so the shadow retriever
        // reports this duration when the app asks for it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(out.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        // Set after the file is written, because writing would move the time; the values give the
        // order that the newest-first checks rely on, 2_000_000 ms counting as newer than
        // 1_000_000 ms.
        out.setLastModified(modified);
        return out;
    }

    private static RecyclerView page(LVI_CreationActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment without arguments would throw here; if no page matches, the
            // AssertionError below names the missing position.
            if (f.getArguments().getInt("page") == position) {
                return f.getView().findViewById(R.id.rcv_creation);
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** Taps each card in turn: the screen each opens and the file it is given. */
    private static String taps(RecyclerView cards) {
        StringBuilder opened = new StringBuilder();
        // getChildCount counts only cards laid out on screen, which here covers every card because
        // each folder holds one or two files.
        for (int i = 0; i < cards.getChildCount(); i++) {
            cards.getChildAt(i).performClick();
            // getNextStartedActivity consumes the intent, so each turn of the loop reads the start
            // caused by its own click.
            Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Each entry is the short class name with its leading dot, then the file name, for
            // example ".LVI_Share_Activity:new.mp4".
            opened.append(in.getComponent().getShortClassName()).append(':').append(new File(in.getStringExtra("path")).getName()).append(' ');
        }
        return opened.toString().trim();
    }

    @Test
    public void eachPageListsItsFolderNewestFirstAndOpensItsScreen() throws Exception {
        video(R.string.editor, "old.mp4", 1_000_000L);
        video(R.string.editor, "new.mp4", 2_000_000L);
        // The text file shares the slideshow folder and must not appear, which is why the
        // slideshow page below is expected to yield show.mp4 alone.
        new File(video(R.string.slideshow, "show.mp4", 1_000_000L).getParentFile(), "notes.txt").createNewFile();
        LVI_CreationActivity activity = Robolectric.buildActivity(LVI_CreationActivity.class).setup().get();

        // Page 0 lists the editor folder, where new.mp4 is newer than old.mp4 and comes first.
        assertEquals(".LVI_Share_Activity:new.mp4 .LVI_Share_Activity:old.mp4", taps(page(activity, 0)));
        activity.findViewById(R.id.img_slideshow).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(".LVI_SlideShow_Play_Activity:show.mp4", taps(page(activity, 1)));
    }

    @Test
    public void missingFoldersGiveEmptyPages() {
        LVI_CreationActivity activity = Robolectric.buildActivity(LVI_CreationActivity.class).setup().get();
        // No video is made, so neither folder exists; a sum of zero shows both pages are empty.
        assertEquals(0, page(activity, 0).getAdapter().getItemCount() + page(activity, 1).getAdapter().getItemCount());
    }

    /** Plays, shares, keeps on "no" and deletes on "yes" as the user does on either screen. */
    private LVI_CreationActivity playShareDelete(Class<? extends Activity> screen, File file) {
        // The screen receives the file through the same "path" extra the creation cards put on
        // their intents.
        Activity activity = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("path", file.getPath())).setup().get();
        VideoView videoview = activity.findViewById(R.id.videoview);
        assertEquals(file.getPath(), shadowOf(videoview).getVideoPath());
        shadowOf(videoview).setDuration(2000);
        // Firing the prepared listener by hand stands in for playback starting, since the shadow
        // view never prepares on its own.
        shadowOf(videoview).getOnPreparedListener().onPrepared(new MediaPlayer());
        videoview.seekTo(1000);
        // Advancing the main looper 100 ms lets posted progress updates run; 1000 ms seek and 2000
        // ms duration read as 0:01 and 0:02.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("0:01 0:02", ((TextView) activity.findViewById(R.id.tv_start)).getText() + " " + ((TextView) activity.findViewById(R.id.tv_end)).getText());

        activity.findViewById(R.id.img_share).performClick();
        // Share starts a chooser, and the SEND intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The expected URI uses authority package plus ".provider", then "external_files", then
        // the path relative to external storage, for example appfolder, then editor folder, then
        // gone.mp4.
        assertEquals(Uri.parse("content://" + app.getPackageName() + ".provider/external_files/" + app.getString(R.string.appfolder)
                + "/" + file.getParentFile().getName() + "/" + file.getName()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));

        activity.findViewById(R.id.img_delete).performClick();
        // Answering no must leave the file in place; the second delete below, answered yes,
        // removes it and finishes the screen.
        activity.findViewById(R.id.img_no).performClick();
        assertTrue(file.exists());
        activity.findViewById(R.id.img_delete).performClick();
        activity.findViewById(R.id.img_yes).performClick();
        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
        // The intent the screen started on deletion builds a fresh creations screen, so its pages
        // reflect the folder after the file is removed.
        return Robolectric.buildActivity(LVI_CreationActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void shareScreenSharesAndDeletesBackToMyCreations() throws Exception {
        // kept.mp4 is older than gone.mp4 and, after the deletion, must be the only card left on
        // the editor page.
        video(R.string.editor, "kept.mp4", 1_000_000L);
        LVI_CreationActivity creations = playShareDelete(LVI_Share_Activity.class, video(R.string.editor, "gone.mp4", 2_000_000L));
        assertEquals(".LVI_Share_Activity:kept.mp4", taps(page(creations, 0)));
    }

    @Test
    public void playerSharesAndDeletesBackToMyCreations() throws Exception {
        LVI_CreationActivity creations = playShareDelete(LVI_SlideShow_Play_Activity.class, video(R.string.slideshow, "gone.mp4", 1_000_000L));
        // The slideshow folder held only the deleted file, so its page is empty.
        assertEquals(0, page(creations, 1).getAdapter().getItemCount());
    }
}
