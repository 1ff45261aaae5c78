/*
 * Queries the media store for video paths each time the view is created and shows them in a
 * three-column grid through LVI_Videos_Adapter. The path query is shared with the images page,
 * passing the video content Uri instead. The adapter is published in a static field so the gallery
 * activity can reach the grid.
 */
package com.lf.fragments;

import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lf.adapters.LVI_Videos_Adapter;
import com.zenvitor.photovideoeditorwithsong.R;

import java.util.ArrayList;

/**
 * The gallery's videos page: the device's videos, newest first, in a grid. adapter is static so
 * LVI_GalleryActiivty can refresh the grid.
 */
public class LVI_Videos_Fragment extends Fragment {
    /**
     * Replaced each time a view is created, so it refers to the adapter of the latest view.
     */
    public static RecyclerView.Adapter adapter;
    /**
     * Per fragment and handed to the adapter, which reads it by position.
     */
    ArrayList<String> videosList = new ArrayList<>();
    RecyclerView rcv_videos;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lvi_fragment_videos, container, false);
        rcv_videos = view.findViewById(R.id.rcv_videos);
        // getMediaPaths clears the list first, so re-created views do not double the entries.
        LVI_Images_Fragement.getMediaPaths(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videosList);
        adapter = new LVI_Videos_Adapter(getActivity(), videosList);
        // Three columns; the adapter sizes each cell to 300/1080 of the screen width, so a row
        // takes 900/1080 of it.
        rcv_videos.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rcv_videos.setAdapter(adapter);
        return view;
    }
}
