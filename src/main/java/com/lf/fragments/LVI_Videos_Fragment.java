package com.lf.fragments;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public class LVI_Videos_Fragment extends Fragment {
    public static RecyclerView.Adapter adapter;
}
