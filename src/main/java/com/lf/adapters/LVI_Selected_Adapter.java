/*
 * Shows the images the user has already picked, each loaded from its path through Glide without
 * disk caching. Tapping an item passes its position to LVI_GalleryActiivty.get_Selected. The
 * constructor caches the screen size. Each view holder then scales its container, main image,
 * overlay image and cancel icon from it, centring the image in the container.
 */
package com.lf.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvitor.photovideoeditorwithsong.LVI_GalleryActiivty;
import com.zenvitor.photovideoeditorwithsong.R;

import java.util.ArrayList;

public class LVI_Selected_Adapter extends RecyclerView.Adapter<LVI_Selected_Adapter.MyViewHolder> {
    Context context;
    DisplayMetrics metrics;
    int screenwidth;
    int screenheight;
    /**
     * The empty initial list is replaced by the constructor argument, so the adapter shows the
     * caller's list.
     */
    ArrayList<String> list = new ArrayList<>();
    public LVI_Selected_Adapter(Context context1, ArrayList<String> list1) {
        context = context1;
        list=list1;
        metrics = this.context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.lvi_card_selected, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        Glide.with(context)
                .load(list.get(position))
                .diskCacheStrategy(DiskCacheStrategy.NONE )
                .into(myViewHolder.img_main);
        // The whole item handles the tap, including the area of img_cancel, which gets no listener
        // of its own here. The context must be an LVI_GalleryActiivty.
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LVI_GalleryActiivty)context).get_Selected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends  RecyclerView.ViewHolder {
        ImageView img_main,img_1;
        ImageView img_cancel;
        RelativeLayout main_layout;
        public MyViewHolder(View itemView){
            super(itemView);
            img_cancel = itemView.findViewById(R.id.img_cancel);
            img_1 = itemView.findViewById(R.id.img_1);
            img_main = itemView.findViewById(R.id.img_main);
            main_layout = itemView.findViewById(R.id.main_layout);
            // main_layout's parent must be a LinearLayout. On a 720x1280 screen the container is
            // 280*720/1080 = 186 square, centred by gravity.
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)main_layout.getLayoutParams();
            params.width=(280*screenwidth)/1080;
            params.height=(280*screenheight)/1920;
            params.gravity= Gravity.CENTER;
            main_layout.setLayoutParams(params);
            // The same LayoutParams instance goes to both img_main and img_1, so both are 160 by
            // 160 on a 720x1280 screen and centred. Any later change made through either view's
            // params affects both.
            RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams)img_main.getLayoutParams();
            params1.width=(240*screenwidth)/1080;
            params1.height=(240*screenheight)/1920;
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            img_main.setLayoutParams(params1);
            img_1.setLayoutParams(params1);
            RelativeLayout.LayoutParams params2=(RelativeLayout.LayoutParams)img_cancel.getLayoutParams();
            params2.width=(78*screenwidth)/1080;
            params2.height=(78*screenheight)/1920;
            // The margins are raw pixels that are not scaled with the screen. The negative left
            // and bottom values shift the icon past its usual position. The icon itself is 52 by
            // 52 on a 720x1280 screen.
            params2.setMargins(-40,0,0,-40);
            img_cancel.setLayoutParams(params2);
        }
    }
}
