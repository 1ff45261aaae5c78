package com.lf.fragments;

import android.database.Cursor;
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
        rcv_images = (RecyclerView) view.findViewById(R.id.rcv_images);
        getAllImages();
        adapter = new LVI_Images_Adapter(getActivity(), imagesList);
        rcv_images.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rcv_images.setAdapter(adapter);
        return view;
    }

    // Fills imagesList with the file paths the media store holds for images, newest first.
    void getAllImages() {
        imagesList.clear();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            int column_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                imagesList.add(cursor.getString(column_data));
            }
            cursor.close();
        }
    }
}
