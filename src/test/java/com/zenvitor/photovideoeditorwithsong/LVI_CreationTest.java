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
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class LVI_CreationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps its roots across tests, but each test has its own external storage. */
    @Before
    public void forgetProviderRoots() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private File folder(int name) {
        File f = new File(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.appfolder)), app.getString(name));
        f.mkdirs();
        return f;
    }

    /** A real short video; the retriever is told its duration as ffprobe reads it. */
    private File video(int folderName, String name, long modified) throws Exception {
        File out = new File(folder(folderName), name);
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=160x160:rate=10:duration=2",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", out.getPath());
        String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", out.getPath());
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(out.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Math.round(Double.parseDouble(seconds) * 1000)));
        out.setLastModified(modified);
        return out;
    }

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        assertEquals(0, p.waitFor());
        return out;
    }

    private RecyclerView page(LVI_CreationActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("page") == position) {
                return f.getView().findViewById(R.id.rcv_creation);
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static String listed(RecyclerView rcv) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rcv.getChildCount(); i++) {
            rcv.getChildAt(i).performClick();
            Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            names.append(in.getComponent().getShortClassName()).append(':')
                    .append(new File(in.getStringExtra("path")).getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void eachPageListsItsFolderNewestFirstAndOpensItsScreen() throws Exception {
        video(R.string.editor, "old.mp4", 1_000_000L);
        video(R.string.editor, "new.mp4", 2_000_000L);
        new File(folder(R.string.editor), "notes.txt").createNewFile();
        video(R.string.slideshow, "show.mp4", 1_000_000L);
        LVI_CreationActivity activity = Robolectric.buildActivity(LVI_CreationActivity.class).setup().get();

        assertEquals(".LVI_Share_Activity:new.mp4 .LVI_Share_Activity:old.mp4", listed(page(activity, 0)));
        activity.findViewById(R.id.img_slideshow).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(R.drawable.slideshow_press1, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.img_slideshow)).getDrawable()).getCreatedFromResId());
        assertEquals(".LVI_SlideShow_Play_Activity:show.mp4", listed(page(activity, 1)));
    }

    @Test
    public void missingFoldersGiveEmptyPages() {
        LVI_CreationActivity activity = Robolectric.buildActivity(LVI_CreationActivity.class).setup().get();
        assertEquals(0, page(activity, 0).getAdapter().getItemCount());
        assertEquals(0, page(activity, 1).getAdapter().getItemCount());
    }

    /** Plays, shares and deletes as the user does on either screen; returns the screen. */
    private Activity playShareDelete(Class<? extends Activity> screen, File file) {
        Activity activity = Robolectric.buildActivity(screen,
                new Intent(app, screen).putExtra("path", file.getPath())).setup().get();
        VideoView videoview = activity.findViewById(R.id.videoview);
        ShadowVideoView shadowVideo = shadowOf(videoview);
        assertEquals(file.getPath(), shadowVideo.getVideoPath());
        shadowVideo.setDuration(2000);
        shadowVideo.getOnPreparedListener().onPrepared(new MediaPlayer());
        videoview.seekTo(1000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("0:01", ((TextView) activity.findViewById(R.id.tv_start)).getText().toString());
        assertEquals("0:02", ((TextView) activity.findViewById(R.id.tv_end)).getText().toString());

        activity.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://" + app.getPackageName() + ".provider/external_files/"
                        + app.getString(R.string.appfolder) + "/" + file.getParentFile().getName() + "/" + file.getName()),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));

        View question = activity.findViewById(R.id.relative_delete);
        activity.findViewById(R.id.img_delete).performClick();
        assertEquals(View.VISIBLE, question.getVisibility());
        activity.findViewById(R.id.img_no).performClick();
        assertEquals(View.GONE, question.getVisibility());
        activity.findViewById(R.id.img_delete).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, question.getVisibility());
        assertFalse(activity.isFinishing());
        assertTrue(file.exists());

        activity.findViewById(R.id.img_delete).performClick();
        activity.findViewById(R.id.img_yes).performClick();
        assertFalse(file.exists());
        assertEquals(app.getString(R.string.delete), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void shareScreenSharesAndDeletesBackToMyCreations() throws Exception {
        File kept = video(R.string.editor, "kept.mp4", 1_000_000L);
        File gone = video(R.string.editor, "gone.mp4", 2_000_000L);
        Activity share = playShareDelete(LVI_Share_Activity.class, gone);
        Intent back = shadowOf(share).getNextStartedActivity();
        LVI_CreationActivity creations = Robolectric.buildActivity(LVI_CreationActivity.class, back).setup().get();
        assertEquals(".LVI_Share_Activity:kept.mp4", listed(page(creations, 0)));
    }

    @Test
    public void playerSharesAndDeletesBackToMyCreations() throws Exception {
        File gone = video(R.string.slideshow, "gone.mp4", 1_000_000L);
        Activity player = playShareDelete(LVI_SlideShow_Play_Activity.class, gone);
        Intent back = shadowOf(player).getNextStartedActivity();
        assertEquals(LVI_CreationActivity.class.getName(), back.getComponent().getClassName());
        LVI_CreationActivity creations = Robolectric.buildActivity(LVI_CreationActivity.class, back).setup().get();
        assertEquals(0, page(creations, 1).getAdapter().getItemCount());
    }
}
