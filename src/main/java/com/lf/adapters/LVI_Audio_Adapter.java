/*
 * Shows a list of audio file paths as rows that display only each file's name, and passes a tapped
 * row's position back to the hosting screen. The constructor reads the screen's pixel size once.
 * Each view holder then uses that size to scale its row and icon, and applies a typeface loaded
 * from the app assets. The list is kept as the caller's reference, so row text and count follow
 * whatever that list holds when rows are bound.
 */
package com.lf.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvitor.photovideoeditorwithsong.LVI_Select_Audio;
import com.zenvitor.photovideoeditorwithsong.R;

import java.io.File;
import java.util.ArrayList;

public class LVI_Audio_Adapter extends RecyclerView.Adapter<LVI_Audio_Adapter.MyViewHolder>{
    Context context;
    ArrayList<String> audioList;
    DisplayMetrics metrics;
    /**
     * Display size in pixels, captured in the constructor and read by every MyViewHolder created
     * afterwards.
     */
    int screenwidth,screenheight;
    public LVI_Audio_Adapter(Context context, ArrayList<String> audioList_get) {
        this.context = context;
        this.audioList = audioList_get;
        metrics = this.context.getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;
    }

    @Override
    public LVI_Audio_Adapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.lvi_cw_card_audio, viewGroup, false);
        return new LVI_Audio_Adapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LVI_Audio_Adapter.MyViewHolder holder,final int position) {
        // Only the last path segment is shown. For example, "/sdcard/Music/song.mp3" displays as
        // "song.mp3".
        String s = audioList.get(position);
        File file=new File(s);
        String name=file.getName();
        holder.textView.setText(name);
        // The context must be an LVI_Select_Audio, or the cast throws on click. The position
        // passed back is the one captured when this row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LVI_Select_Audio) context).Listen_Music(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.e("auiolist",""+audioList.size());
        return audioList.size();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        ImageView img_icon;
        RelativeLayout main;
        public MyViewHolder(View itemView) {
            super(itemView);
            main=itemView.findViewById(R.id.main);
            img_icon=itemView.findViewById(R.id.img_icon);
            textView = itemView.findViewById(R.id.text_view_album_name);
            // main's parent in the row layout must be a FrameLayout for this cast to succeed.
            // Sizes scale against 1080 by 1920: on a 720x1280 screen the row becomes 1060*720/1080
            // = 706 wide and 200*1280/1920 = 133 high.
            FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)main.getLayoutParams();
            params.width=(1060*screenwidth)/1080;
            params.height=(200*screenheight)/1920;
            main.setLayoutParams(params);
            // img_icon sits in a LinearLayout. On the same 720x1280 screen it comes out 100 by
            // 100.
            LinearLayout.LayoutParams params1=(LinearLayout.LayoutParams)img_icon.getLayoutParams();
            params1.width=(150*screenwidth)/1080;
            params1.height=(150*screenheight)/1920;
            img_icon.setLayoutParams(params1);
            // createFromAsset throws if "font.otf" is missing from assets. The font is loaded
            // again for every holder created.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "font.otf");
            textView.setTypeface(font);
        }
    }
}
