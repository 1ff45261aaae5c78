/*
 * Shows one thumbnail per file path and, on a tap, opens LVI_SlideShow_Play_Activity with that
 * path in the "path" extra. The constructor reads the screen size once. The inner holder uses that
 * size to scale its cells against a 1080x1920 reference, so cells keep the same share of any
 * screen.
 */
package com.lf.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvitor.photovideoeditorwithsong.LVI_SlideShow_Play_Activity;
import com.zenvitor.photovideoeditorwithsong.R;

import java.util.ArrayList;

public class LVI_SlideShow_Adapter extends RecyclerView.Adapter<LVI_SlideShow_Adapter.MyViewHolder> {

    Context context;
    /**
     * The constructor replaces this empty list with the caller's list reference, so later edits to
     * that list show here once the adapter is notified.
     */
    ArrayList<String> pathlist = new ArrayList<>();
    int screenwidth, screenheight;
    DisplayMetrics metrics;

    public LVI_SlideShow_Adapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.pathlist = arrayList;

        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lvi_card_creation, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // DiskCacheStrategy.NONE keeps Glide from writing this image to its disk cache, and the
        // launcher icon is shown until the load finishes.
        Glide.with(context).load(pathlist.get(position)).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_launcher).into(holder.img_main);

        // The listener keeps the bind-time position, and the click reads the path at that index
        // from the list as it is at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in = new Intent(context, LVI_SlideShow_Play_Activity.class);
                in.putExtra("path", pathlist.get(position));
                context.startActivity(in);
            }
        });

    }

    @Override
    public int getItemCount() {
        return pathlist.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_main, img_main1, img_edit;
        RelativeLayout main;

        public MyViewHolder(View view) {
            super(view);
            // The layout params are cast to RelativeLayout.LayoutParams, so each sized view must
            // sit inside a RelativeLayout, or the cast throws ClassCastException.
            main = view.findViewById(R.id.main_layout);
            img_main = view.findViewById(R.id.img_main);
            img_main1 = view.findViewById(R.id.img_main1);

            RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) main.getLayoutParams();
            // Integer math truncates. On a 720x1280 screen the cell becomes 720*540/1080 = 360
            // wide and 1280*540/1920 = 360 tall.
            ll.width = screenwidth * 540 / 1080;
            ll.height = screenheight * 540 / 1920;
            main.setLayoutParams(ll);

            RelativeLayout.LayoutParams ll1 = (RelativeLayout.LayoutParams) img_main.getLayoutParams();
            // On 720x1280 this gives 720*468/1080 = 312 by 1280*489/1920 = 326, which leaves a
            // margin inside the 360x360 cell.
            ll1.width = screenwidth * 468 / 1080;
            ll1.height = screenheight * 489 / 1920;
            img_main.setLayoutParams(ll1);

            // The second image gets exactly the same size as img_main so the two overlay each
            // other.
            RelativeLayout.LayoutParams ll2 = (RelativeLayout.LayoutParams) img_main1.getLayoutParams();
            ll2.width = screenwidth * 468 / 1080;
            ll2.height = screenheight * 489 / 1920;
            img_main1.setLayoutParams(ll2);
        }
    }
}
