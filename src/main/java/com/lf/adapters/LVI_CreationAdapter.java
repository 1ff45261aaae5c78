/*
 * Displays saved creations in a grid, each cell loading its file path through Glide. Tapping a
 * cell opens LVI_Share_Activity with that path in the "path" extra. The constructor caches the
 * screen size, and each view holder uses it to scale its container and two stacked image views.
 * Only img_main receives an image. img_main1 is sized to match it but gets no content here.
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
import com.zenvitor.photovideoeditorwithsong.LVI_Share_Activity;
import com.zenvitor.photovideoeditorwithsong.R;

import java.util.ArrayList;

public class LVI_CreationAdapter extends RecyclerView.Adapter<LVI_CreationAdapter.MyViewHolder> {
    Context context;
    DisplayMetrics metrics;
    int screenwidth;
    int screenheight;
    /**
     * The empty initial list is replaced by the constructor argument, so the adapter shows the
     * caller's list.
     */
    ArrayList<String> pathlist = new ArrayList<>();
 
    public LVI_CreationAdapter(Context context1,ArrayList<String> pathlist_get) {
        this.context = context1;
        this.pathlist=pathlist_get;
        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public LVI_CreationAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.lvi_card_creation, viewGroup, false);
        return new LVI_CreationAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LVI_CreationAdapter.MyViewHolder myViewHolder, int i) {
        // DiskCacheStrategy.NONE keeps the loaded image out of Glide's disk cache. The launcher
        // icon shows until loading finishes.
        Glide.with(context)
                .load(pathlist.get(i))
                .diskCacheStrategy(DiskCacheStrategy.NONE )
                .placeholder(R.drawable.ic_launcher)
                .into(myViewHolder.img_main);
        // The anonymous listener needs an effectively final copy of the index. The path itself is
        // read from pathlist only at click time, so it reflects that index in the list as it
        // stands then.
        int pos=i;
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, LVI_Share_Activity.class);
                intent.putExtra("path",pathlist.get(pos));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pathlist.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout main;
        ImageView img_main,img_main1,img_edit;
        public MyViewHolder(View itemView) {
            super(itemView);
            main=itemView.findViewById(R.id.main_layout);
            img_main=itemView.findViewById(R.id.img_main);
            img_main1=itemView.findViewById(R.id.img_main1);

            // All three views must have RelativeLayout parents. On a 720x1280 screen the container
            // becomes 540*720/1080 = 360 by 540*1280/1920 = 360, and each image 312 by 326.
            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)main.getLayoutParams();
            params.width=(540*screenwidth)/1080;
            params.height=(540*screenheight)/1920;
            main.setLayoutParams(params);

            RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams)img_main.getLayoutParams();
            params1.width=(468*screenwidth)/1080;
            params1.height=(489*screenheight)/1920;
            img_main.setLayoutParams(params1);

            // img_main1 gets the same size as img_main, so the two occupy matching areas when
            // their layout rules align them.
            RelativeLayout.LayoutParams params2=(RelativeLayout.LayoutParams)img_main1.getLayoutParams();
            params2.width=(468*screenwidth)/1080;
            params2.height=(489*screenheight)/1920;
            img_main1.setLayoutParams(params2);

        }
    }
}
