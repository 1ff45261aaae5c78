/*
 * Lets the user build a selection of images or videos in the shared list LVI_Utills.selectedpath,
 * shows that list in a horizontal strip, and moves on to the next editing screen. onCreate reads
 * the selection limit and start page from the intent extras, or falls back to the stored pager
 * position. It then scales every view from a 1080x1920 reference and wires a two-page ViewPager to
 * two toggle buttons. addVideoToEdit, addImageToEdit and get_Selected change the shared list and
 * refresh the count label and the strip. In image mode, Next runs SaveBlurBitmapToo, which writes
 * one numbered JPEG per selected image into the images folder before the slideshow screen opens.
 * Back deletes that folder and returns to LVI_FirstActivtiy.
 */
package com.zenvitor.photovideoeditorwithsong;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.lf.adapters.LVI_Selected_Adapter;
import com.lf.adapters.LVI_VP_Adapter;
import com.lf.blur_image.LVI_apply_blur;
import com.lf.fragments.LVI_Images_Fragement;
import com.lf.fragments.LVI_Videos_Fragment;
import com.zenvitor.slideshow.LVI_SlideshowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LVI_GalleryActiivty extends AppCompatActivity {
    /**
     * Built in fillSelected over LVI_Utills.selectedpath; each method here that changes that list
     * calls notifyDataSetChanged on this adapter afterwards.
     */
    LVI_Selected_Adapter selectedAdapter;
    RecyclerView rcv_selected;
    /**
     * Current page index, 0 or 1, kept in step by the extras, the two buttons and the page
     * listener.
     */
    int tab = 0;
    ImageView btn_images, btn_video, img_back, img_next, img_saving;
    TextView tv_count, tv_toolbar, tv_saving;
    LinearLayout layout_tab;
    ViewPager pager;
    CoordinatorLayout coordinatorLayout;
    LinearLayout layout_next;
    /**
     * appFolder is a folder named by R.string.appfolder in external storage, and Images_Folder is
     * a subfolder of it that receives the numbered JPEGs; the back paths delete Images_Folder.
     */
    File appFolder, Images_Folder;
    RelativeLayout relative_bottom, relative_text, relative_selected, relative_saving, relative_saving1;
    int countSelected = 0;
    DisplayMetrics metrics;
    /**
     * Screen size in pixels; every size below is screen size times a design value over 1080
     * (width) or 1920 (height).
     */
    int screenheight, screenwidth;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lvi_activity_gallery);
        // Keeps the screen lit for as long as this window is shown, including while frames are
        // being saved.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        Log.e("width", ":" + screenwidth);
        relative_bottom = findViewById(R.id.relative_bottom);
        relative_text = findViewById(R.id.relative_text);
        relative_selected = findViewById(R.id.relative_selected);
        relative_saving = findViewById(R.id.relative_saving);
        relative_saving1 = findViewById(R.id.relative_saving1);
        layout_next = findViewById(R.id.layout_next);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        img_saving = findViewById(R.id.img_saving);
        img_back = findViewById(R.id.img_back);
        img_next = findViewById(R.id.img_next);
        tv_count = findViewById(R.id.tv_count);
        rcv_selected = findViewById(R.id.rcv_selected);
        btn_images = findViewById(R.id.btn_images);
        btn_video = findViewById(R.id.btn_video);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        tv_saving = findViewById(R.id.tv_saving);
        pager = findViewById(R.id.pager);
        layout_tab = findViewById(R.id.layout_tab);
        Bundle bundle = getIntent().getExtras();
        // With extras, the caller's limit and start page overwrite the static values and the page
        // is stored for later; Bundle.getInt returns 0 for a missing key, so an absent
        // "selection_limit" sets the limit to 0. Without extras, the page last stored in
        // LVI_Utills.pager_pos is reused.
        if (bundle != null) {
            LVI_Utills.DEFAULT_LIMIT = bundle.getInt("selection_limit");
            tab = bundle.getInt("pager");
            LVI_Utills.pager_pos = tab;
        } else {
            tab = LVI_Utills.pager_pos;
        }

        // The target lets Glide play the animated drawable in img_saving, which sits inside the
        // saving overlay shown during SaveBlurBitmapToo.
        GlideDrawableImageViewTarget gifImage2 = new GlideDrawableImageViewTarget(img_saving);
        Glide.with(this).load(R.drawable.saving).into(gifImage2);


        Typeface typeface = Typeface.createFromAsset(getAssets(), "font.otf");
        tv_toolbar.setTypeface(typeface);
        tv_count.setTypeface(typeface);
        tv_saving.setTypeface(typeface);

        // The adapter receives the start page as well as the fragment manager.
        LVI_VP_Adapter adapter = new LVI_VP_Adapter(getSupportFragmentManager(), this, tab);
        pager.setAdapter(adapter);

        // Multiplying before dividing keeps integer precision: on a 720x1280 screen the height is
        // 1280*800/1920 = 533 (truncated from 533.3), whereas 800/1920 alone would be 0 in int
        // arithmetic.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relative_saving.getLayoutParams();
        lp.width = screenwidth * 1080 / 1080;
        lp.height = screenheight * 800 / 1920;
        relative_saving.setLayoutParams(lp);

        ViewGroup.LayoutParams lp0 = relative_saving1.getLayoutParams();
        lp0.width = screenwidth * 1080 / 1080;
        lp0.height = screenheight * 1920 / 1920;
        relative_saving1.setLayoutParams(lp0);

        lp = (RelativeLayout.LayoutParams) img_saving.getLayoutParams();
        lp.width = screenwidth * 200 / 1080;
        lp.height = screenheight * 200 / 1920;
        // This top margin goes on relative_saving's params object, not on img_saving's, so it
        // moves relative_saving when the next layout pass happens.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relative_saving.getLayoutParams();
        params.setMargins(0, screenheight * 300 / 1920, 0, 0);
        img_saving.setLayoutParams(lp);


        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) tv_saving.getLayoutParams();
        lp2.width = screenwidth * 1000 / 1080;
        lp2.height = screenheight * 200 / 1920;
        lp2.setMargins(0, screenheight * 30 / 1920, 0, 0);
        tv_saving.setLayoutParams(lp2);

        // Tab bar: full width and 150/1920 of the height, e.g. 1920*150/1920 = 150 px on a
        // 1080x1920 screen.
        ViewGroup.LayoutParams lp1 = layout_tab.getLayoutParams();
        lp1.width = screenwidth * 1080 / 1080;
        lp1.height = screenheight * 150 / 1920;
        layout_tab.setLayoutParams(lp1);

        lp = (RelativeLayout.LayoutParams) relative_bottom.getLayoutParams();
        lp.width = screenwidth * 1042 / 1080;
        lp.height = screenheight * 389 / 1920;
        relative_bottom.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) relative_text.getLayoutParams();
        lp.width = screenwidth * 1042 / 1080;
        lp.height = screenheight * 81 / 1920;
        relative_text.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) relative_selected.getLayoutParams();
        lp.width = screenwidth * 1042 / 1080;
        lp.height = screenheight * 308 / 1920;
        relative_selected.setLayoutParams(lp);

        LinearLayout.LayoutParams LLp = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        LLp.width = screenwidth * 90 / 1080;
        LLp.height = screenheight * 90 / 1920;
        LLp.gravity = Gravity.CENTER;
        img_back.setLayoutParams(LLp);

        // btn_images and btn_video are given the same LayoutParams object, so both buttons get
        // this size, and any later change to it affects both.
        LLp = (LinearLayout.LayoutParams) btn_images.getLayoutParams();
        LLp.width = screenwidth * 443 / 1080;
        LLp.height = screenheight * 109 / 1920;
        LLp.gravity = Gravity.CENTER;
        btn_images.setLayoutParams(LLp);
        btn_video.setLayoutParams(LLp);

        LLp = (LinearLayout.LayoutParams) img_next.getLayoutParams();
        LLp.width = screenwidth * 60 / 1080;
        LLp.height = screenheight * 42 / 1920;
        LLp.gravity = Gravity.CENTER;
        img_next.setLayoutParams(LLp);

        // Must run before any add or remove method, because those use selectedAdapter without a
        // null check.
        fillSelected();
        // mkdir creates only one level, so appFolder has to exist before Images_Folder can be made
        // inside it.
        appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.appfolder));
        if (!appFolder.exists()) {
            appFolder.mkdir();
        }
        Images_Folder = new File(appFolder, getResources().getString(R.string.images));
        if (!Images_Folder.exists()) {
            Images_Folder.mkdir();
        }

        // Page 0 hides btn_images and page 1 hides btn_video; any other tab value leaves both
        // buttons visible and the pager on its default page.
        if (tab == 0) {
            btn_images.setImageResource(R.drawable.image_unpress);
            btn_video.setImageResource(R.drawable.video_press);
            pager.setCurrentItem(tab);
            btn_images.setVisibility(View.GONE);
        } else if (tab == 1) {
            btn_video.setImageResource(R.drawable.video_unpress);
            btn_images.setImageResource(R.drawable.image_press);
            pager.setCurrentItem(tab);
            btn_video.setVisibility(View.GONE);
        }

        // Same cleanup as onBackPressed: the saved frames are removed before going back to the
        // first screen.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteRecursive(Images_Folder);
                tab = 0;
                Intent i = new Intent(LVI_GalleryActiivty.this, LVI_FirstActivtiy.class);
                startActivity(i);
                finish();
            }
        });

        // As the code stands, btn_images selects page 1 and btn_video selects page 0;
        // onPageSelected then swaps their pressed images.
        btn_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab = 1;
                pager.setCurrentItem(tab);
            }
        });

        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab = 0;
                pager.setCurrentItem(tab);
            }
        });


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Runs for swipes and for setCurrentItem calls alike, so tab and the button images
            // always follow the page actually shown.
            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    tab = 0;
                    btn_video.setImageResource(R.drawable.video_press);
                    btn_images.setImageResource(R.drawable.image_unpress);

                } else if (i == 1) {
                    tab = 1;
                    btn_video.setImageResource(R.drawable.video_unpress);
                    btn_images.setImageResource(R.drawable.image_press);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // In video mode, one or more paths go straight to LVI_VideoBlur_Concate, and an empty list
        // does nothing. In image mode, fewer than 2 gives the limit_images toast, more than
        // DEFAULT_LIMIT gives the limit toast, and anything else starts saving; with a limit of
        // 10, 1 image warns, 5 saves and 11 warns.
        layout_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LVI_Utills.is_videoavail) {
                    if (LVI_Utills.selectedpath.size() >= 1) {
                        Intent i = new Intent(LVI_GalleryActiivty.this, LVI_VideoBlur_Concate.class);
                        startActivity(i);
                        finish();
                    }
                } else {
                    if (LVI_Utills.selectedpath.size() >= 2) {
                        if (LVI_Utills.selectedpath.size() >= 2 && LVI_Utills.selectedpath.size() > LVI_Utills.DEFAULT_LIMIT) {
                            Toast.makeText(getApplicationContext(), "You reach to selection limit " + LVI_Utills.DEFAULT_LIMIT
                                    + " Files", Toast.LENGTH_SHORT).show();
                        } else {
                            new SaveBlurBitmapToo().execute();
                        }
                    } else {
                        Toast.makeText(LVI_GalleryActiivty.this, getResources().getString(R.string.limit_images), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // Applies exactly the same video/image checks as layout_next, so the arrow and the bar
        // behave alike.
        img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LVI_Utills.is_videoavail) {
                    if (LVI_Utills.selectedpath.size() >= 1) {
                        Intent i = new Intent(LVI_GalleryActiivty.this, LVI_VideoBlur_Concate.class);
                        startActivity(i);
                        finish();
                    }
                } else {
                    if (LVI_Utills.selectedpath.size() >= 2) {
                        if (LVI_Utills.selectedpath.size() >= 2 && LVI_Utills.selectedpath.size() > LVI_Utills.DEFAULT_LIMIT) {
                            Toast.makeText(getApplicationContext(), "You reach to selection limit " + LVI_Utills.DEFAULT_LIMIT
                                    + " Files", Toast.LENGTH_SHORT).show();
                        } else {
                            new SaveBlurBitmapToo().execute();
                        }
                    } else {
                        Toast.makeText(LVI_GalleryActiivty.this, getResources().getString(R.string.limit_images), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });


    }


    /**
     * Depth first: children are removed before their directory, because File.delete does not
     * remove a non-empty directory. Each removed path is then sent to the media scanner so
     * galleries drop it, and broadcast errors are ignored. A path that does not exist is skipped.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);

            fileOrDirectory.delete();
            try {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileOrDirectory)));
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // super finishes this activity before the cleanup, which is what makes isFinishing() true
        // for a save still running.
        super.onBackPressed();
        deleteRecursive(Images_Folder);
        tab = 0;
        startActivity(new Intent(LVI_GalleryActiivty.this, LVI_FirstActivtiy.class));
        finish();
    }

    /**
     * METADATA_KEY_HAS_AUDIO yields a value only when the file has an audio track, so any non-null
     * result counts as audio. A failing setDataSource leaves the result false, and release is
     * attempted either way.
     */
    private boolean doesVideoHaveAudioTrack(String path) {
        boolean audioPresent = false;
        String hasAudio = "";
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(path);
            hasAudio = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            audioPresent = hasAudio != null;
        } catch (Exception e) {

        }
        try { metaRetriever.release(); } catch (IOException e) { }
        return audioPresent;

    }

    // if selected item is video
    public void addVideoToEdit(String videopath) {

        // Acts only in video mode and toggles the path: a path already in the list is removed, and
        // a new one is added only while below DEFAULT_LIMIT and only if it has audio. With a limit
        // of 3 and 3 chosen, a fourth path gets the limit toast, while tapping a chosen one
        // removes it.
        if (LVI_Utills.is_videoavail) {
            if (LVI_Utills.selectedpath != null) {
                Log.e("videopath", "" + videopath);
                if (LVI_Utills.selectedpath.contains(videopath)) {
                    LVI_Utills.selectedpath.remove(videopath);
                } else {
                    if (LVI_Utills.selectedpath.size() >= LVI_Utills.DEFAULT_LIMIT) {
                        Toast.makeText(getApplicationContext(), "Video Selection Limit Is " + LVI_Utills.DEFAULT_LIMIT, Toast.LENGTH_SHORT).show();
                    } else {
                        if (doesVideoHaveAudioTrack(videopath)) {
                            LVI_Utills.selectedpath.add(videopath);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_sound), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            // The count label and the strip are refreshed after every toggle, including a rejected
            // one.
            tv_count.setText(LVI_Utills.selectedpath.size() + " " + getString(R.string.selected));
            selectedAdapter.notifyDataSetChanged();
        }
    }

    // Toggles the image at the given position in the selection shown in the horizontal list
    public void addImageToEdit(final int position) {
        // position indexes LVI_Images_Fragement.imagesList; the contains check keeps a path from
        // being added twice. An add needs size < DEFAULT_LIMIT, so with a limit of 5 and 5 chosen,
        // a sixth image only gets the toast.
        if (!LVI_Utills.is_videoavail) {
            if (LVI_Utills.selectedpath != null) {
                Log.e("imagepath", "" + LVI_Images_Fragement.imagesList.get(position));
                if (LVI_Utills.selectedpath.contains(LVI_Images_Fragement.imagesList.get(position))) {
                    LVI_Utills.selectedpath.remove(LVI_Images_Fragement.imagesList.get(position));
                } else {
                    if (LVI_Utills.selectedpath.size() < LVI_Utills.DEFAULT_LIMIT) {
                        LVI_Utills.selectedpath.add(LVI_Images_Fragement.imagesList.get(position));
                    } else {
                        Toast.makeText(getApplicationContext(), "Image Selection Limit Is " + LVI_Utills.DEFAULT_LIMIT, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            tv_count.setText(LVI_Utills.selectedpath.size() + " " + getString(R.string.selected));

            selectedAdapter.notifyDataSetChanged();
            // Posting defers the scroll until the strip has taken the new item into its layout,
            // then shows the newest entry and redraws the image grid's marks.
            rcv_selected.post(new Runnable() {
                @Override
                public void run() {
                    rcv_selected.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);

                    if (LVI_Images_Fragement.adapter != null) {
                        LVI_Images_Fragement.adapter.notifyDataSetChanged();
                    }
                }
            });

        }
    }

    public void fillSelected() {
        // A horizontal, non-reversed list, so the strip shows entries in selection order from left
        // to right.
        selectedAdapter = new LVI_Selected_Adapter(this, LVI_Utills.selectedpath);
        rcv_selected.setAdapter(selectedAdapter);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rcv_selected.setLayoutManager(linearLayoutManager2);
    }

    public void get_Selected(final int position) {
        // With an int argument this is List.remove(int), which removes by index, not by value;
        // position 0 drops the first selected path.
        LVI_Utills.selectedpath.remove(position);
        selectedAdapter.notifyDataSetChanged();
        tv_count.setText(LVI_Utills.selectedpath.size() + " " + getString(R.string.selected));

        // Only scrolls while something is left. Both grids' adapters are refreshed where they
        // exist, so their marks follow the removal.
        if (LVI_Utills.selectedpath.size() > 0) {
            rcv_selected.post(new Runnable() {
                @Override
                public void run() {
                    rcv_selected.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);
                }
            });
        }
        if (LVI_Videos_Fragment.adapter != null) {
            LVI_Videos_Fragment.adapter.notifyDataSetChanged();
        }
        if (LVI_Images_Fragement.adapter != null) {
            LVI_Images_Fragement.adapter.notifyDataSetChanged();
        }
    }

    // To save blurred images
    public void saveBitmapToLocal(String path, Bitmap bmp) {
        try {
            Log.e("images", "" + path);
            FileOutputStream out = new FileOutputStream(new File(path));
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(path));
                sendBroadcast(intent);
                out.flush();
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("exception", e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("exception", e.toString());
        }
    }

    /**
     * Shows a non-cancelable dialog whose only button finishes this activity.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Device Not Suppoted")
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();

    }

    /**
     * Runs on the main thread before and after doInBackground; onPreExecute swaps the main content
     * for the full-screen saving overlay.
     */
    public class SaveBlurBitmapToo extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the latest composed frame; it is recycled right after it is saved, so it is not
         * usable after its loop pass.
         */
        Bitmap frame = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            relative_saving1.setVisibility(View.VISIBLE);
            coordinatorLayout.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Recreates both folders in the same order as onCreate, because a back press may have
            // deleted Images_Folder.
            appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.appfolder));
            if (!appFolder.exists()) {
                appFolder.mkdir();
            }
            Images_Folder = new File(appFolder, getResources().getString(R.string.images));
            if (!Images_Folder.exists()) {
                Images_Folder.mkdir();
            }
            if (LVI_Utills.selectedpath.size() > 0) {

                // Stops once the user has left with back, which deletes the folder.
                for (int i = 0; i < LVI_Utills.selectedpath.size() && !isFinishing(); i++) {
                    Bitmap b = LVI_apply_blur.checkBitmap(LVI_Utills.selectedpath.get(i));
                    // Every output frame has the fixed size LVI_Utills.VIDEO_WIDTH x VIDEO_HEIGHT,
                    // whatever the source image size.
                    int w = LVI_Utills.VIDEO_WIDTH;
                    int h = LVI_Utills.VIDEO_HEIGHT;

                    //First bitmap
                    Bitmap bmp = LVI_apply_blur.scaleCenterCrop(b, w, h);

                    //Second bitmap same size to first bitmap
                    frame = LVI_apply_blur.ConvertSameSize(b, bmp, w, h, 1.0f, 0.0f);
                    // Both source bitmaps are recycled only after ConvertSameSize has used them;
                    // recycling earlier would hand it freed bitmaps.
                    bmp.recycle();
                    b.recycle();

                    // Asks the VM to reclaim memory after each image, since every pass decodes and
                    // builds several full-size bitmaps.
                    System.gc();
                    try {
                        if (frame != null) {
                            // Files are named by list index, so 3 selected images become 0.jpg,
                            // 1.jpg and 2.jpg in selection order. A failed save is swallowed and
                            // the loop goes on with the next image.
                            saveBitmapToLocal(Images_Folder.getAbsolutePath() + "/" + i + ".jpg", frame);
                            frame.recycle();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Scans the folder once at the end, even when the list was empty.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(Images_Folder.getAbsolutePath())));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread once every frame is saved, unless the user has left with back.
            if (isFinishing())
                return;
            // Opens the slideshow screen, which follows on from the frames just written, and
            // closes this one.
            Intent intent = new Intent(LVI_GalleryActiivty.this, LVI_SlideshowActivity.class);
            startActivity(intent);
            finish();
            // Hides the overlay after finish has been requested, while the window is still on
            // screen.
            relative_saving1.setVisibility(View.GONE);
        }
    }


}
