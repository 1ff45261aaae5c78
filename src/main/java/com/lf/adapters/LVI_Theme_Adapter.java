/*
 * Gives each cell the screen-scaled size of a 1080x1920 reference, with dimensions read once in
 * the constructor. The tap handler casts the adapter's context to LVI_VideoEdit, so the adapter
 * must be built with that activity as its context. Any other context throws ClassCastException on
 * the first tap.
 */
package com.lf.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvitor.photovideoeditorwithsong.LVI_VideoEdit;
import com.zenvitor.photovideoeditorwithsong.R;

/**
 * Theme picker: one cell per drawable id in themethumb, and a tap hands the index to the hosting
 * LVI_VideoEdit.
 */
public class LVI_Theme_Adapter extends RecyclerView.Adapter<LVI_Theme_Adapter.MyViewHolder> {

    Context context;

    /**
     * Drawable resource ids. A cell's position is its index here, and that index is what is passed
     * to playTheme.
     */
    int[] themethumb;
    public DisplayMetrics metrics;
    public int screenheight, screenwidth;

    public LVI_Theme_Adapter(Context mCtx, int[] mThemethumb) {

        this.context = mCtx;
        this.themethumb = mThemethumb;

        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lvi_card_theme, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Positions run from 0 to themethumb.length - 1 because getItemCount returns the array
        // length, so the index is always in range.
        holder.img_theme.setImageResource(themethumb[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LVI_VideoEdit) context).playTheme(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return themethumb.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_theme;
        RelativeLayout relative_theme;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            img_theme = itemView.findViewById(R.id.img_theme);
            relative_theme = itemView.findViewById(R.id.relative_theme);

            // On a 720x1280 screen the frame becomes 720*270/1080 = 180 wide and 1280*290/1920 =
            // 193 tall, after integer truncation.
            RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) relative_theme.getLayoutParams();
            ll.width = screenwidth * 270 / 1080;
            ll.height = screenheight * 290 / 1920;
            relative_theme.setLayoutParams(ll);

            // The image on the same screen is 720*233/1080 = 155 by 1280*231/1920 = 154, slightly
            // smaller than the frame around it.
            RelativeLayout.LayoutParams ll1 = (RelativeLayout.LayoutParams) img_theme.getLayoutParams();
            ll1.width = screenwidth * 233 / 1080;
            ll1.height = screenheight * 231 / 1920;
            img_theme.setLayoutParams(ll1);

        }
    }
}
