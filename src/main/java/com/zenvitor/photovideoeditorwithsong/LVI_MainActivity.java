/*
 * Home screen of the app: it sizes its buttons and panels from the screen's pixel dimensions,
 * wires each button to an action, and asks for storage permissions. Permission requests go through
 * LVI_RequestPermissionHandler. On success, its listener creates the app folder with merger and
 * blur subfolders on external storage and then runs LVI_CopyTheme. The request is made once in
 * onCreate and again when the start button is pressed. The start and privacy buttons finish this
 * activity, so coming back here depends on the next screen starting it again, as LVI_Privacy does
 * on back.
 */
package com.zenvitor.photovideoeditorwithsong;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lf.async.LVI_CopyTheme;
import com.lf.handler.LVI_RequestPermissionHandler;

import java.io.File;

public class LVI_MainActivity extends AppCompatActivity {

    ImageView btn_start, btn_share_app, btn_rate_app, btn_more_app, btn_privacy, img_text;
    LinearLayout layout_bottom, layout_start, layout_text;

    /**
     * Real display size in pixels, read once in onCreate and used as the numerator in every size
     * calculation below.
     */
    int screenheight, screenwidth;
    DisplayMetrics metrics;

    LVI_RequestPermissionHandler mRequestPermissionHandler;
    public static int PERMISSION_CODE = 678;

    /**
     * Both storage permissions are requested together, because the folder setup in onSuccess
     * writes under the external storage root.
     */
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Assigned only inside the permission success callback, so they stay null until storage access
     * is granted.
     */
    File root, blur, merger, folder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lvi_activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        // Must be created before handleButtonClicked runs just below, since that method calls
        // requestPermission on it.
        mRequestPermissionHandler = new LVI_RequestPermissionHandler();

        handleButtonClicked();


        layout_text = findViewById(R.id.layout_text);
        layout_start = findViewById(R.id.layout_start);
        layout_bottom = findViewById(R.id.layout_bottom);


        btn_start = findViewById(R.id.btn_start);

        btn_share_app = findViewById(R.id.btn_share_app);
        btn_rate_app = findViewById(R.id.btn_rate_app);
        btn_more_app = findViewById(R.id.btn_more_app);
        btn_privacy = findViewById(R.id.btn_privacy);

        img_text = findViewById(R.id.img_text);

        // Sizes are scaled from a 1080x1920 reference layout
        LinearLayout.LayoutParams layoutParams_imgsmall = (LinearLayout.LayoutParams) btn_rate_app.getLayoutParams();
        // Multiplying before dividing keeps the integer rounding loss under one pixel. For
        // example, on a 720x1280 screen the width is 720*226/1080 = 150 (150.67 truncated) and the
        // height is 1280*153/1920 = 102.
        layoutParams_imgsmall.width = screenwidth * 226 / 1080;
        layoutParams_imgsmall.height = screenheight * 153 / 1920;
        layoutParams_imgsmall.gravity = Gravity.CENTER;
        // The params object taken from the rate button is set on all four small buttons, so they
        // share one instance and any later edit to it changes all four.
        btn_share_app.setLayoutParams(layoutParams_imgsmall);
        btn_rate_app.setLayoutParams(layoutParams_imgsmall);
        btn_more_app.setLayoutParams(layoutParams_imgsmall);
        btn_privacy.setLayoutParams(layoutParams_imgsmall);

        // The start button keeps the small buttons' width but is taller: 287 reference pixels
        // instead of 153.
        LinearLayout.LayoutParams layoutParams_imgbig = (LinearLayout.LayoutParams) btn_start.getLayoutParams();
        layoutParams_imgbig.width = screenwidth * 226 / 1080;
        layoutParams_imgbig.height = screenheight * 287 / 1920;
        layoutParams_imgbig.gravity = Gravity.CENTER;
        btn_start.setLayoutParams(layoutParams_imgbig);

        LinearLayout.LayoutParams layoutParams_imgtext = (LinearLayout.LayoutParams) img_text.getLayoutParams();
        layoutParams_imgtext.width = screenwidth * 545 / 1080;
        layoutParams_imgtext.height = screenheight * 176 / 1920;
        layoutParams_imgtext.gravity = Gravity.CENTER;
        img_text.setLayoutParams(layoutParams_imgtext);


        RelativeLayout.LayoutParams layoutParams_layout_bottom = (RelativeLayout.LayoutParams) layout_bottom.getLayoutParams();
        layoutParams_layout_bottom.width = screenwidth * 1080 / 1080;
        layoutParams_layout_bottom.height = screenheight * 200 / 1920;
        // Pins the bottom bar to the bottom of its RelativeLayout parent; its width stays the full
        // screen width because 1080/1080 is 1.
        layoutParams_layout_bottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        layout_bottom.setLayoutParams(layoutParams_layout_bottom);

        RelativeLayout.LayoutParams layoutParams_layout_start = (RelativeLayout.LayoutParams) layout_start.getLayoutParams();
        layoutParams_layout_start.width = screenwidth * 1080 / 1080;
        layoutParams_layout_start.height = screenheight * 550 / 1920;
        layout_start.setLayoutParams(layoutParams_layout_start);

        RelativeLayout.LayoutParams layoutParams_layout_text = (RelativeLayout.LayoutParams) layout_text.getLayoutParams();
        layoutParams_layout_text.width = screenwidth * 1080 / 1080;
        layoutParams_layout_text.height = screenheight * 176 / 1920;
        layout_text.setLayoutParams(layoutParams_layout_text);

        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Asks for storage permission again, then opens LVI_FirstActivtiy and finishes
                // this activity so it is removed from the back stack.
                handleButtonClicked();

                Intent intent = new Intent(LVI_MainActivity.this, LVI_FirstActivtiy.class);
                startActivity(intent);
                finish();

            }
        });

        btn_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // The text is a download line, then the app name, then the share link prefix with
                // this package name appended, so the link follows whatever package the app is
                // built under.
                i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\n" + getResources().getString(R.string.app_name) + "\t \n" + getResources().getString(R.string.share_app_link) + getPackageName());
                startActivity(Intent.createChooser(i, getResources().getString(R.string.share_app)));
            }
        });

        btn_rate_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no app can open the rate link, startActivity throws and a toast is shown
                // instead of the app crashing.
                try {
                    Uri uri = Uri.parse(getResources().getString(R.string.rate_app_link) + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.google_play_app), 100).show();
                }
            }
        });

        btn_more_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.more)));
                startActivity(intent);
            }
        });

        btn_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing here leaves it to LVI_Privacy to start this activity again when the
                // user presses back.
                Intent intent = new Intent(LVI_MainActivity.this, LVI_Privacy.class);
                startActivity(intent);
                finish();
            }
        });

    }


    /**
     * The work in onSuccess runs only when the handler reports success. Because onFailed is empty,
     * no folders are created when access is refused.
     */
    private void handleButtonClicked() {

        mRequestPermissionHandler.requestPermission(this, permissions, PERMISSION_CODE, new LVI_RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
                // Uses mkdir rather than mkdirs, so the root folder must be created before its
                // merger and blur children; a failed mkdir is ignored.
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

                // Started only after the three folders have been checked or created, with this
                // activity passed in.
                new LVI_CopyTheme(LVI_MainActivity.this).execute();
            }


            @Override
            public void onFailed() {

            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        // finishAffinity closes this activity and every activity below it in the same task, so
        // back leaves the app.
        finishAffinity();
    }


    /**
     * Deletes depth first: each child goes before its directory, because File.delete fails on a
     * non-empty directory. After each delete, a media scanner broadcast is sent for that path, and
     * any exception from it is swallowed so the walk continues. A path that does not exist returns
     * at once.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (!fileOrDirectory.exists())
            return;
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
        try {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileOrDirectory)));
        } catch (Exception e) {

        }

    }
}
