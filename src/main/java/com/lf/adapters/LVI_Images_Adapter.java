/*
 * Shows gallery images in a grid, loading each path through Glide with a center crop. A selection
 * marker appears when the path is present in the shared static LVI_Utills.selectedpath list.
 * Tapping an image passes its position to LVI_GalleryActiivty.addImageToEdit. The marker is
 * decided only at bind time, so rows must be rebound after selectedpath changes to update it. Each
 * view holder scales its image, two marker views and container from the screen size cached by the
 * constructor.
 */
package com.lf.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenvitor.photovideoeditorwithsong.LVI_GalleryActiivty;
import com.zenvitor.photovideoeditorwithsong.LVI_Utills;
import com.zenvitor.photovideoeditorwithsong.R;

import java.util.List;

public class LVI_Images_Adapter  extends RecyclerView.Adapter<LVI_Images_Adapter.CustomViewHolder> {
    private final Activity mActivity;
    private final List<String> mFileList;
    public DisplayMetrics metrics;
    public  int screenwidth,screenheight;
    public LVI_Images_Adapter(Activity mActivity, List<String> mFileList) {
        this.mActivity = mActivity;
        this.mFileList = mFileList;
        metrics = this.mActivity.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.lvi_gallery_list_row, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {

        Log.e("path ",""+mFileList.get(position));
        // contains compares with String.equals, so the marker shows only when the exact same path
        // string is present in selectedpath.
        if (LVI_Utills.selectedpath.contains(mFileList.get(position)))     {
            customViewHolder.img_selected.setVisibility(View.VISIBLE);
         } else  {
            customViewHolder.img_selected.setVisibility(View.GONE);
         }

                       // Glide shows the cardview dark background colour while the image loads,
                       // then cross-fades to the image.
                       Glide.with(mActivity)
                .load(mFileList.get(position))
                .centerCrop()
                .placeholder(com.google.android.material.R.color.cardview_dark_background)
                .crossFade()
                .into(customViewHolder.imageResource);

        // The listener sits on the image view, not the whole row. mActivity must be an
        // LVI_GalleryActiivty, or the cast fails on tap.
        customViewHolder.imageResource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               ((LVI_GalleryActiivty)mActivity).addImageToEdit(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mFileList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageResource;
        final ImageView img_selected;
        /**
         * Sized in the constructor, but its visibility is never changed by this adapter.
         */
        final ImageView img_unselected;
        RelativeLayout relative;


        CustomViewHolder(View view) {
            super(view);
            imageResource = view.findViewById(R.id.image_resource);
            relative=view.findViewById(R.id.relative);
            img_unselected = view.findViewById(R.id.img_unselected);
            img_selected = view.findViewById(R.id.img_selected);

            // The image is 272 by 308 against a 1080x1920 reference, while both markers are square
            // at 272. On a 720x1280 screen the image is 181 by 205, the markers 181 by 181, and
            // the container 200 by 200.
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) imageResource.getLayoutParams();
            params1.width = (272 * screenwidth) / 1080;
            params1.height = (308 * screenheight) / 1920;
            imageResource.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) img_unselected.getLayoutParams();
            params2.width = (272 * screenwidth) / 1080;
            params2.height = (272 * screenheight) / 1920;
            img_unselected.setLayoutParams(params2);

            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) img_selected.getLayoutParams();
            params3.width = (272 * screenwidth) / 1080;
            params3.height = (272 * screenheight) / 1920;
            img_selected.setLayoutParams(params3);

            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) relative .getLayoutParams();
            params4.width = (300 * screenwidth) / 1080;
            params4.height = (300 * screenheight) / 1920;
            relative.setLayoutParams(params4);
        }
    }
}
