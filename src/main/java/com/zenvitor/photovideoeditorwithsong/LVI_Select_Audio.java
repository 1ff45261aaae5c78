/*
 * Lets the user pick an MP3 as slideshow music and returns its path to the caller. A background
 * task scans a music folder on external storage into the static musicList, which backs the
 * RecyclerView adapter. Listen_Music turns a list position into a path, and onActivityResult turns
 * a file chosen in the system picker into one; both pass it to playMusic, which swaps the list
 * panel for a preview panel driven by a single MediaPlayer. onPrepared starts playback and a
 * Handler-posted runnable that calls seekUpdation to refresh the time labels and seek bar. Select
 * returns the path as the "musicpath" extra with RESULT_OK. The player field is shared by the
 * click handlers, the callbacks and the lifecycle methods, and onDestroy releases it.
 */
package com.zenvitor.photovideoeditorwithsong;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lf.adapters.LVI_Audio_Adapter;
import com.zenvitor.slideshow.LVI_SlideshowActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.NameFileComparator;

public class LVI_Select_Audio extends AppCompatActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    /**
     * Request code for the system picker that btn_storage launches; onActivityResult acts on a
     * result only when it carries this code.
     */
    public static final int AUDIO_SELECT = 567;
    /**
     * Static, so the list outlives this activity and is shared by every instance. getMusicFromSd
     * clears and refills it on the worker thread, the adapter is given this same list object, and
     * Listen_Music indexes into it.
     */
    public static ArrayList<String> musicList = new ArrayList<>();
    /**
     * Holds the latest listing of the music folder, sorted by name, after getMusicFromSd runs.
     */
    File[] arr_files;
    ImageView btn_cancel;
    ImageView btn_select;
    ImageView btn_storage;
    /**
     * elapsed_time holds the current position as text, and start_time the total duration as text;
     * seekUpdation formats both with miliSecondsToTimer.
     */
    String elapsed_time;
    ImageView img_back;
    ImageView img_play;
    LinearLayout layout_play;
    DisplayMetrics metrics;
    /**
     * Set by Listen_Music or onActivityResult to the file being previewed; btn_select sends it
     * back as "musicpath".
     */
    String path;
    MediaPlayer player;
    RecyclerView rcv_audio;
    RelativeLayout relative_audio;
    RelativeLayout relative_music;
    RelativeLayout relative_play;
    RelativeLayout relative_play_button;
    RelativeLayout relative_select;
    RelativeLayout relative_storage;
    RelativeLayout relative_time;
    RelativeLayout relative_title;
    int screenheight;
    int screenwidth;
    SeekBar seek_play;
    String start_time;
    /**
     * Holds the duration in milliseconds once seekUpdation has run; onPrepared writes its raw
     * value into tv_start before the first tick replaces that text.
     */
    long starttime;
    TextView tv_end;
    TextView tv_name;
    TextView tv_start;
    TextView tv_toolbar;
    Typeface typeface;
    /**
     * Created on the main thread, so every runnable posted to it runs on the UI thread, where the
     * views may be changed.
     */
    Handler seekHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lvi_activity_select_audio);
        // The screen stays on while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.metrics = getResources().getDisplayMetrics();
        this.screenheight = this.metrics.heightPixels;
        this.screenwidth = this.metrics.widthPixels;
        this.typeface = Typeface.createFromAsset(getAssets(), "font.otf");
        this.btn_select = findViewById(R.id.btn_select);
        this.btn_cancel = findViewById(R.id.btn_cancel);
        this.relative_audio = findViewById(R.id.relative_audio);
        this.relative_storage = findViewById(R.id.relative_storage);
        this.relative_play = findViewById(R.id.relative_play);
        this.relative_play_button = findViewById(R.id.relative_play_button);
        this.relative_time = findViewById(R.id.relative_time);
        this.relative_select = findViewById(R.id.relative_select);
        this.relative_title = findViewById(R.id.relative_title);
        this.relative_music = findViewById(R.id.relative_music);
        this.layout_play = findViewById(R.id.layout_play);
        this.tv_start = findViewById(R.id.tv_start);
        this.tv_end = findViewById(R.id.tv_end);
        this.tv_name = findViewById(R.id.tv_name);
        this.seek_play = findViewById(R.id.seek_play);
        this.img_back = findViewById(R.id.img_back);
        this.img_play = findViewById(R.id.img_play);
        this.tv_toolbar = findViewById(R.id.tv_toolbar);
        this.btn_storage = findViewById(R.id.btn_storage);
        this.rcv_audio = findViewById(R.id.rcv_audio);
        this.tv_name.setTypeface(this.typeface);
        this.tv_start.setTypeface(this.typeface);
        this.tv_end.setTypeface(this.typeface);
        this.tv_toolbar.setTypeface(this.typeface);
        // Each box is scaled from a 1080x1920 design by multiplying before dividing, so integer
        // division keeps precision. For example, on a 720x1280 screen relative_title gets width
        // 720*1013/1080 = 675 and height 1280*106/1920 = 70.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) this.relative_storage.getLayoutParams();
        param.width = (this.screenwidth * 1080) / 1080;
        param.height = (this.screenheight * 200) / 1920;
        this.relative_storage.setLayoutParams(param);
        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) this.relative_title.getLayoutParams();
        param2.width = (this.screenwidth * 1013) / 1080;
        param2.height = (this.screenheight * 106) / 1920;
        this.relative_title.setLayoutParams(param2);
        RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) this.relative_time.getLayoutParams();
        param3.width = (this.screenwidth * 1013) / 1080;
        param3.height = (this.screenheight * 106) / 1920;
        this.relative_time.setLayoutParams(param3);
        RelativeLayout.LayoutParams param4 = (RelativeLayout.LayoutParams) this.relative_play_button.getLayoutParams();
        param4.width = (this.screenwidth * 1013) / 1080;
        param4.height = (this.screenheight * 1002) / 1920;
        this.relative_play_button.setLayoutParams(param4);
        RelativeLayout.LayoutParams param5 = (RelativeLayout.LayoutParams) this.relative_select.getLayoutParams();
        param5.width = (this.screenwidth * 1013) / 1080;
        param5.height = (this.screenheight * 500) / 1920;
        this.relative_select.setLayoutParams(param5);
        LinearLayout.LayoutParams param6 = (LinearLayout.LayoutParams) this.img_back.getLayoutParams();
        param6.width = (this.screenwidth * 90) / 1080;
        param6.height = (this.screenheight * 90) / 1920;
        this.img_back.setLayoutParams(param6);
        RelativeLayout.LayoutParams param7 = (RelativeLayout.LayoutParams) this.btn_storage.getLayoutParams();
        param7.width = (this.screenwidth * 443) / 1080;
        param7.height = (this.screenheight * 109) / 1920;
        this.btn_storage.setLayoutParams(param7);
        LinearLayout.LayoutParams param8 = (LinearLayout.LayoutParams) this.btn_select.getLayoutParams();
        param8.width = (this.screenwidth * 443) / 1080;
        param8.height = (this.screenheight * 109) / 1920;
        this.btn_select.setLayoutParams(param8);
        // btn_cancel is given the same LayoutParams object as btn_select, so both share one size,
        // and a later change to that object affects both buttons.
        this.btn_cancel.setLayoutParams(param8);
        LinearLayout.LayoutParams param9 = (LinearLayout.LayoutParams) this.img_play.getLayoutParams();
        param9.width = (this.screenwidth * 31) / 1080;
        param9.height = (this.screenheight * 46) / 1920;
        this.img_play.setLayoutParams(param9);
        // The list stays empty until onPostExecute attaches the adapter; the listeners below are
        // wired while the scan runs.
        new loadAllMusic().execute();
        this.btn_storage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("audio/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                LVI_Select_Audio.this.startActivityForResult(intent, AUDIO_SELECT);
            }
        });
        this.img_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (LVI_Select_Audio.this.player != null && LVI_Select_Audio.this.player.isPlaying()) {
                    LVI_Select_Audio.this.player.pause();
                }
                // The first back press closes the preview panel, and only a second press leaves
                // with RESULT_CANCELED.
                if (LVI_Select_Audio.this.relative_play.getVisibility() == View.VISIBLE) {
                    LVI_Select_Audio.this.relative_play.setVisibility(View.GONE);
                    LVI_Select_Audio.this.relative_music.setVisibility(View.VISIBLE);
                    return;
                }
                LVI_Select_Audio.this.setResult(RESULT_CANCELED);
                LVI_Select_Audio.this.finish();
            }
        });
        this.layout_play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles playback and keeps the icon in step with it: the play icon is shown
                // while paused and the pause icon while playing.
                if (LVI_Select_Audio.this.player.isPlaying()) {
                    LVI_Select_Audio.this.player.pause();
                    LVI_Select_Audio.this.img_play.setImageResource(R.drawable.play);
                    return;
                }
                LVI_Select_Audio.this.player.start();
                LVI_Select_Audio.this.img_play.setImageResource(R.drawable.pause);
            }
        });
        // Uses the same toggle as layout_play, so tapping the icon or its container behaves alike.
        this.img_play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (LVI_Select_Audio.this.player.isPlaying()) {
                    LVI_Select_Audio.this.player.pause();
                    LVI_Select_Audio.this.img_play.setImageResource(R.drawable.play);
                    return;
                }
                LVI_Select_Audio.this.player.start();
                LVI_Select_Audio.this.img_play.setImageResource(R.drawable.pause);
            }
        });
        this.btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel returns to the list without finishing the activity; the player is paused
                // but not released, and the next playMusic replaces it.
                LVI_Select_Audio.this.relative_play.setVisibility(View.GONE);
                LVI_Select_Audio.this.relative_music.setVisibility(View.VISIBLE);
                if (LVI_Select_Audio.this.player != null && LVI_Select_Audio.this.player.isPlaying()) {
                    LVI_Select_Audio.this.player.pause();
                }
            }
        });
        this.btn_select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (LVI_Select_Audio.this.player != null && LVI_Select_Audio.this.player.isPlaying()) {
                    LVI_Select_Audio.this.player.pause();
                }
                LVI_Select_Audio.this.relative_play.setVisibility(View.GONE);
                LVI_Select_Audio.this.relative_music.setVisibility(View.VISIBLE);
                // The intent is never started here; it only carries the path as result data for
                // the activity that opened this screen.
                Intent intent = new Intent(LVI_Select_Audio.this, LVI_SlideshowActivity.class);
                intent.putExtra("musicpath", LVI_Select_Audio.this.path);
                // path is the last file passed to playMusic, whether it came from the list or from
                // the system picker.
                LVI_Select_Audio.this.setResult(RESULT_OK, intent);
                LVI_Select_Audio.this.finish();
            }
        });
    }

    /**
     * Each call creates a new MediaPlayer and shows the preview panel. Playback starts only in
     * onPrepared after the async prepare. If the file cannot be read, the panel closes again with
     * the error toast; other setDataSource failures are only logged.
     */
    public void playMusic(String musicPath) {
        // The label shows the last path segment, so "/a/Music/song.mp3" is shown as "song.mp3".
        this.tv_name.setText(new File(musicPath).getName());
        this.relative_music.setVisibility(View.GONE);
        this.relative_play.setVisibility(View.VISIBLE);
        // The previous preview's player is let go, so its late prepare cannot start this one.
        if (this.player != null) {
            this.player.release();
        }
        this.player = new MediaPlayer();
        try {
            this.player.setDataSource(musicPath);
            this.player.setOnPreparedListener(this);
            this.player.setOnErrorListener(this);
            this.player.setOnCompletionListener(this);
            this.player.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e2) {
            e2.printStackTrace();
        } catch (IllegalStateException e3) {
            e3.printStackTrace();
        } catch (IOException e4) {
            e4.printStackTrace();
            this.relative_play.setVisibility(View.GONE);
            this.relative_music.setVisibility(View.VISIBLE);
            // onError is called directly with zero codes only to show its toast; its return value
            // is ignored here.
            onError(this.player, 0, 0);
        }
    }

    /**
     * The same two-step back behaviour as img_back: the first press closes an open preview, and
     * the next leaves the screen.
     */
    public void onBackPressed() {
        if (this.player != null && this.player.isPlaying()) {
            this.player.pause();
        }
        if (this.relative_play.getVisibility() == View.VISIBLE) {
            this.relative_play.setVisibility(View.GONE);
            this.relative_music.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Shows a progress dialog on the UI thread, scans storage off it, then builds the adapter from
     * musicList on the UI thread.
     */
    public class loadAllMusic extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created in onPreExecute, which runs on the UI thread before
            // doInBackground starts.
            this.pd = new ProgressDialog(LVI_Select_Audio.this);
            this.pd.setMessage("Loading Music");
            this.pd.show();
        }

        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread; it writes musicList and arr_files, which are read on the UI
            // thread only after onPostExecute.
            LVI_Select_Audio.this.getMusicFromSd();
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            this.pd.dismiss();
            // The adapter is built only after the scan finishes and receives musicList itself
            // rather than a copy made here.
            LVI_Audio_Adapter adapter = new LVI_Audio_Adapter(LVI_Select_Audio.this, LVI_Select_Audio.musicList);
            LVI_Select_Audio.this.rcv_audio.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(LVI_Select_Audio.this);
            LVI_Select_Audio.this.rcv_audio.setLayoutManager(layoutManager);
        }
    }

    private void getMusicFromSd() {
        // The folder path is the external storage root, then the appfolder string resource, then
        // the music string resource. mkdir creates only one level, so the parent folder is created
        // first.
        File appFolder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.appfolder));
        if (!appFolder.exists()) {
            appFolder.mkdir();
        }
        File musicFolder = new File(appFolder, getResources().getString(R.string.music));
        if (!musicFolder.exists()) {
            musicFolder.mkdir();
        }
        Log.e("file", "" + musicFolder.getAbsolutePath());
        // The list is cleared before the folder is checked, so a folder that cannot be created
        // leaves the list empty rather than holding entries from an earlier scan.
        musicList.clear();
        if (!musicFolder.isDirectory()) {
            return;
        }
        this.arr_files = musicFolder.listFiles();
        // listFiles() returns null when the folder cannot be read
        if (this.arr_files == null) {
            return;
        }
        // NAME_COMPARATOR from Commons IO compares file names case-sensitively, which sets the
        // order shown in the list.
        Arrays.sort(this.arr_files, NameFileComparator.NAME_COMPARATOR);
        for (int i = 0; i < this.arr_files.length; i++) {
            String name = this.arr_files[i].getName();
            // Lowercasing the name makes ".MP3" and ".Mp3" match as well; files with any other
            // extension are skipped.
            if (name.toLowerCase().endsWith(".mp3")) {
                musicList.add(this.arr_files[i].getAbsolutePath());
            }
        }
    }

    /**
     * pos indexes musicList, so it must be in range of the list the adapter was built from.
     */
    public void Listen_Music(int pos) {
        // The path is stored before playback, so Select returns this file.
        this.path = musicList.get(pos);
        playMusic(this.path);
    }

    public void onCompletion(MediaPlayer mp) {
        // Resets the icon to play, so the next tap calls start(), which restarts a completed
        // MediaPlayer from the beginning.
        this.img_play.setImageResource(R.drawable.play);
        this.seekHandler.removeCallbacks(new runnable());
    }

    /**
     * Returning true tells MediaPlayer the error was handled, so OnCompletionListener is not
     * called for it.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(getApplicationContext(), "player not working", 100).show();
        return true;
    }

    public void onPrepared(MediaPlayer mp) {
        // Checks the player field rather than mp.
        if (this.player == null) {
            return;
        }
        // Playback starts here because prepareAsync returns before the file is ready.
        this.player.start();
        this.img_play.setImageResource(R.drawable.pause);
        this.tv_start.setText(String.valueOf(this.starttime));
        // The first tick comes after 100 ms; from then on seekUpdation reposts a new runnable
        // every 1000 ms, so each onPrepared call starts one chain of ticks.
        this.seekHandler.postDelayed(new runnable(), 100);
    }

    public class runnable implements Runnable {
        public void run() {
            // The chain ends when player is null: run then neither updates the views nor posts
            // again.
            if (LVI_Select_Audio.this.player != null) {
                LVI_Select_Audio.this.seekUpdation();
                // Max and progress are both in milliseconds, taken from getDuration and
                // getCurrentPosition.
                LVI_Select_Audio.this.seek_play.setMax(LVI_Select_Audio.this.player.getDuration());
            }
        }
    }

    public void seekUpdation() {
        if (this.player != null) {
            // starttime receives the duration, not a start position.
            this.starttime = this.player.getDuration();
            this.start_time = miliSecondsToTimer(this.player.getDuration());
            this.elapsed_time = miliSecondsToTimer(this.player.getCurrentPosition());
            this.tv_start.setText(this.elapsed_time);
            this.tv_end.setText(this.start_time);
            this.seek_play.setProgress(this.player.getCurrentPosition());
            // Reposting on every tick is what keeps the labels and the seek bar moving.
            this.seekHandler.postDelayed(new runnable(), 1000);
            // The listener is replaced on every tick. The fromUser check ignores the tick's own
            // setProgress calls, so only the user's drags seek the player.
            this.seek_play.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        LVI_Select_Audio.this.player.seekTo(progress);
                        seekBar.setProgress(progress);
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this screen's picker request, when the user confirmed a choice and a Uri
        // came back.
        if (requestCode == AUDIO_SELECT && resultCode == RESULT_OK && data.getData() != null) {
            // LVI_RealPathUtil turns the content Uri into a path string, because playMusic builds
            // a File from the path and passes it to setDataSource as a String.
            this.path = LVI_RealPathUtil.getRealPath(this, data.getData());
            playMusic(this.path);
        }
    }

    /**
     * Formats milliseconds as [h:]m:ss. For 3725000 ms: hours = 1, remainder = 125000, minutes =
     * 2, seconds = 5000/1000 = 5, giving "1:2:05"; 65000 ms gives "1:05". Minutes are never
     * zero-padded.
     */
    public static String miliSecondsToTimer(long milliseconds) {
        int hours = (int) (milliseconds / 3600000);
        int remainder = (int) (milliseconds % 3600000);
        int minutes = remainder / 60000;
        int seconds = (remainder % 60000) / 1000;
        String finalTimerString = "";
        // The hours part appears only when at least one full hour has passed.
        if (hours > 0) {
            finalTimerString = finalTimerString + hours + ":";
        }
        String finalTimerString2 = finalTimerString + minutes + ":";
        // Seconds get a leading zero below 10, so 5 seconds reads "05".
        if (seconds < 10) {
            return finalTimerString2 + "0" + seconds;
        }
        return finalTimerString2 + "" + seconds;
    }

    protected void onDestroy() {
        super.onDestroy();
        // The player is let go with the screen; the seek bar ticks stop once it is null.
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    /**
     * Pauses playback when the screen leaves the foreground; nothing here resumes it, so the user
     * taps play again.
     */
    protected void onPause() {
        super.onPause();
        if (this.player != null && this.player.isPlaying()) {
            this.player.pause();
        }
    }
}
