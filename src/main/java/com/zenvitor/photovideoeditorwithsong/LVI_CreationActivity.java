/*
 * Shows the saved-creations screen as a two-page ViewPager, with two tab images that switch pages
 * and show which page is active. onCreate reads the display size and scales the back button, tab
 * strip and tab images against a 1080 by 1920 reference layout. It also creates the app folder on
 * external storage if it is absent, then attaches the pager adapter. Tab clicks set the pager
 * page, and the page-change listener swaps pressed and unpressed drawables, keeping page 0 with
 * the editor tab and page 1 with the slideshow tab. Both the back image and the system back key
 * open LVI_FirstActivtiy and finish this activity.
 */
package com.zenvitor.photovideoeditorwithsong;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lf.adapters.LVI_CreationVP_Adapter;

import java.io.File;

public class LVI_CreationActivity extends AppCompatActivity {

    ImageView img_back, img_slideshow, img_editor;
    LinearLayout layout_tab;
    ViewPager pager;
    DisplayMetrics metrics;
    TextView tv_toolbar;
    /**
     * Pixel size of the display, read once in onCreate and used as the base for every size
     * computed below.
     */
    int screenwidth, screenheight;
    File appFolder, creationFolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lvi_activity_creation);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        pager = findViewById(R.id.pager);
        layout_tab = findViewById(R.id.layout_tab);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        img_back = findViewById(R.id.img_back);
        img_editor = findViewById(R.id.img_editor);
        img_slideshow = findViewById(R.id.img_slideshow);
        // The folder is only created when missing, so later visits leave existing contents alone.
        appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.appfolder));
        if (!appFolder.exists()) {
            appFolder.mkdir();
        }

        LinearLayout.LayoutParams layout_back = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Multiplying before the integer division keeps precision; on a 720 by 1280 screen this
        // gives 720*90/1080 = 60 wide and 1280*90/1920 = 60 high.
        layout_back.width = screenwidth * 90 / 1080;
        layout_back.height = screenheight * 90 / 1920;
        layout_back.gravity = Gravity.CENTER;
        img_back.setLayoutParams(layout_back);

        ViewGroup.LayoutParams layout_tab_params = layout_tab.getLayoutParams();
        // Width works out to the full screen width; height on a 1280-pixel screen is 1280*150/1920
        // = 100.
        layout_tab_params.width = screenwidth * 1080 / 1080;
        layout_tab_params.height = screenheight * 150 / 1920;
        layout_tab.setLayoutParams(layout_tab_params);

        LinearLayout.LayoutParams layout_imgSlideshow = (LinearLayout.LayoutParams) img_slideshow.getLayoutParams();
        // On 720 by 1280 this is 295 by 72 after truncation.
        layout_imgSlideshow.width = screenwidth * 443 / 1080;
        layout_imgSlideshow.height = screenheight * 109 / 1920;
        layout_imgSlideshow.gravity = Gravity.CENTER;
        // Both tab images receive the same params object, so they share one size, and changing it
        // for one changes it for the other.
        img_editor.setLayoutParams(layout_imgSlideshow);
        img_slideshow.setLayoutParams(layout_imgSlideshow);

        LVI_CreationVP_Adapter adapter = new LVI_CreationVP_Adapter(getSupportFragmentManager(), this);
        pager.setAdapter(adapter);
        // The page listener is only attached further down, so the starting highlight for page 0 is
        // set by hand here.
        pager.setCurrentItem(0);
        img_editor.setImageResource(R.drawable.editor_press);
        img_slideshow.setImageResource(R.drawable.slideshow_unpress1);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font.otf");
        tv_toolbar.setTypeface(typeface);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LVI_CreationActivity.this, LVI_FirstActivtiy.class);
                startActivity(intent);
                finish();
            }
        });

        img_slideshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the page fires onPageSelected below, which redraws both tab images.
                pager.setCurrentItem(1);
            }
        });

        img_editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions other than 0 and 1 leave both images as they were.
                if (position == 0) {
                    img_editor.setImageResource(R.drawable.editor_press);
                    img_slideshow.setImageResource(R.drawable.slideshow_unpress1);
                } else if (position == 1) {
                    img_editor.setImageResource(R.drawable.editor_unpress);
                    img_slideshow.setImageResource(R.drawable.slideshow_press1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then LVI_FirstActivtiy is started and this
        // activity finished so it does not stay behind.
        super.onBackPressed();
        startActivity(new Intent(LVI_CreationActivity.this, LVI_FirstActivtiy.class));
        finish();
    }
}
