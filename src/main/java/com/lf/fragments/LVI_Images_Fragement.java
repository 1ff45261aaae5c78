package com.lf.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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

import com.lf.adapters.LVI_Images_Adapter;
import com.zenvitor.photovideoeditorwithsong.R;

import java.util.ArrayList;

/**
 * The gallery's images page: the device's images, newest first, in a grid. imagesList and adapter
 * are static because LVI_GalleryActiivty reads the paths by position and refreshes the grid.
 */
public class LVI_Images_Fragement extends Fragment {
    public static ArrayList<String> imagesList = new ArrayList<>();
    public static LVI_Images_Adapter adapter;
    RecyclerView rcv_images;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lvi_fragment_images, container, false);
        rcv_images = view.findViewById(R.id.rcv_images);
        getMediaPaths(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imagesList);
        adapter = new LVI_Images_Adapter(getActivity(), imagesList);
        rcv_images.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rcv_images.setAdapter(adapter);
        return view;
    }

    // Fills paths with the file paths the media store holds under uri (images or videos), newest
    // first.
    static void getMediaPaths(Context context, Uri uri, ArrayList<String> paths) {
        paths.clear();
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            int column_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(column_data));
            }
            cursor.close();
        }
    }
}
