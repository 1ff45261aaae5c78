/*
 * Lists one folder of saved videos in a two-column grid. The page argument set by newInstance
 * picks the folder and the adapter. Each time the view is created the folder is read again,
 * filtered to .mp4 files and sorted by last-modified time, newest first.
 */
package com.lf.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lf.adapters.LVI_CreationAdapter;
import com.lf.adapters.LVI_SlideShow_Adapter;
import com.zenvitor.photovideoeditorwithsong.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * One page of my creations: page 0 lists the editor folder's videos (LVI_CreationAdapter, taps open
 * the share screen), page 1 the slideshow folder's (LVI_SlideShow_Adapter, taps open the player).
 * Only .mp4 files, newest first, two to a row.
 */
public class LVI_Creation_Fragment extends Fragment {
    RecyclerView rcv_creation;
    /**
     * Kept across view re-creation and cleared before each fill, so paths are not listed twice.
     */
    ArrayList<String> pathlist = new ArrayList<>();
    int page;

    public static LVI_Creation_Fragment newInstance(int page) {
        LVI_Creation_Fragment fragment = new LVI_Creation_Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lvi_fragment_creation, container, false);
        rcv_creation = view.findViewById(R.id.rcv_creation);
        // The page comes from arguments, which Android keeps when it re-creates the fragment,
        // unlike a constructor value.
        page = getArguments().getInt("page");

        File appFolder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.appfolder));
        File folder = new File(appFolder, getResources().getString(page == 0 ? R.string.editor : R.string.slideshow));
        // listFiles returns null when the folder does not exist or cannot be read, and then the
        // grid is empty.
        File[] files = folder.listFiles();
        pathlist.clear();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Arguments are swapped for newest first: a file changed at time 200 sorts
                    // before one at 100. Long.compare avoids the overflow of subtracting the
                    // times.
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
            for (File file : files) {
                // Lower-casing the name accepts .MP4 as well; folders and other files are skipped.
                if (file.isFile() && file.getName().toLowerCase().endsWith(".mp4")) {
                    pathlist.add(file.getAbsolutePath());
                }
            }
        }

        rcv_creation.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        if (page == 0) {
            rcv_creation.setAdapter(new LVI_CreationAdapter(getActivity(), pathlist));
        } else {
            rcv_creation.setAdapter(new LVI_SlideShow_Adapter(getActivity(), pathlist));
        }
        return view;
    }
}
