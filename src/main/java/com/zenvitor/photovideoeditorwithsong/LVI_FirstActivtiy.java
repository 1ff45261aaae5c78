/*
 * Runs the home menu: it scales its buttons from the display size against a 1080 by 1920 reference
 * and copies the screen size into LVI_Utills. It also clears LVI_Utills.selectedpath and makes
 * sure the app folder and its two subfolders exist. Each of the three menu buttons starts another
 * activity and finishes this one. Video edit and status maker both open LVI_GalleryActiivty, each
 * after setting LVI_Utills.is_videoavail and with its own selection_limit and pager extras.
 * Creation opens LVI_CreationActivity, and back leads to LVI_MainActivity.
 */
package com.zenvitor.photovideoeditorwithsong;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class LVI_FirstActivtiy extends AppCompatActivity {

    TextView tv_toolbar;
    ImageView img_back, btn_creation, btn_status_maker, btn_video_edit;
    LinearLayout layout_button;
    DisplayMetrics metrics;
    int screenwidth, screenheight;
    File root, merger, blur;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lvi_activity_first);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        // Screen pixel size as read at this moment is stored in static fields, for example 720 and
        // 1280.
        LVI_Utills.VIDEO_WIDTH = screenwidth;
        LVI_Utills.VIDEO_HEIGHT = screenheight;
        tv_toolbar = findViewById(R.id.tv_toolbar);
        layout_button = findViewById(R.id.layout_button);
        btn_status_maker = findViewById(R.id.btn_status_maker);
        btn_video_edit = findViewById(R.id.btn_video_edit);
        btn_creation = findViewById(R.id.btn_creation);
        img_back = findViewById(R.id.img_back);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font.otf");
        tv_toolbar.setTypeface(typeface);
        // Cleared on every creation of this screen, so each visit starts with no selected paths.
        LVI_Utills.selectedpath.clear();

        LinearLayout.LayoutParams layout_btn_status = (LinearLayout.LayoutParams) btn_status_maker.getLayoutParams();
        // One params object is shared by all three buttons; on 720 by 1280 this is 720*575/1080 =
        // 383 by 1280*194/1920 = 129.
        layout_btn_status.width = screenwidth * 575 / 1080;
        layout_btn_status.height = screenheight * 194 / 1920;
        layout_btn_status.gravity = Gravity.CENTER;
        btn_status_maker.setLayoutParams(layout_btn_status);
        btn_video_edit.setLayoutParams(layout_btn_status);
        btn_creation.setLayoutParams(layout_btn_status);

        LinearLayout.LayoutParams back_layout = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Gives 60 by 60 on a 720 by 1280 screen.
        back_layout.width = screenwidth * 90 / 1080;
        back_layout.height = screenheight * 90 / 1920;
        back_layout.gravity = Gravity.CENTER;
        img_back.setLayoutParams(back_layout);

        LinearLayout.LayoutParams layout_button_layout = (LinearLayout.LayoutParams) layout_button.getLayoutParams();
        // Full screen width; height is 1280*750/1920 = 500 on a 1280-pixel screen.
        layout_button_layout.width = screenwidth * 1080 / 1080;
        layout_button_layout.height = screenheight * 750 / 1920;
        layout_button_layout.gravity = Gravity.CENTER;
        layout_button.setLayoutParams(layout_button_layout);

        // The root must exist before merger and blur are made inside it, because File.mkdir
        // creates one level only and fails when the parent is missing.
        root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.appfolder));
        if (!root.exists()) {
            root.mkdir();
        }
        merger = new File(root, getResources().getString(R.string.merger));
        if (!merger.exists()) {
            merger.mkdir();
        }
        blur = new File(root, getResources().getString(R.string.blurvideo));
        if (!blur.exists()) {
            blur.mkdir();
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LVI_FirstActivtiy.this, LVI_MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btn_video_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video edit sets the flag to true and passes a limit of 2 and pager 0; finishing
                // means back will not return to this screen.
                LVI_Utills.is_videoavail = true;
                Intent intent = new Intent(LVI_FirstActivtiy.this, LVI_GalleryActiivty.class);
                intent.putExtra("selection_limit", 2);
                intent.putExtra("pager", 0);
                startActivity(intent);
                finish();
            }
        });

        btn_status_maker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status maker sets the flag to false and passes a limit of 12 and pager 1 to the
                // same gallery activity.
                LVI_Utills.is_videoavail = false;
                Intent intent = new Intent(LVI_FirstActivtiy.this, LVI_GalleryActiivty.class);
                intent.putExtra("selection_limit", 12);
                intent.putExtra("pager", 1);
                startActivity(intent);
                finish();
            }
        });

        btn_creation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LVI_FirstActivtiy.this, LVI_CreationActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }


    /**
     * Deletes depth-first, with children removed before their directory, since File.delete cannot
     * remove a non-empty directory; a path that does not exist is left untouched.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }
            fileOrDirectory.delete();
            try {
                // A media scan is asked for every deleted path. Any exception from sending it is
                // dropped so deletion carries on.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(fileOrDirectory)));
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs, and then LVI_MainActivity is started and this activity
        // finished.
        super.onBackPressed();
        startActivity(new Intent(LVI_FirstActivtiy.this, LVI_MainActivity.class));
        finish();
    }
}
