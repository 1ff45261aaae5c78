package com.lf.fragments;

import androidx.fragment.app.Fragment;

import com.lf.adapters.LVI_Images_Adapter;

import java.util.ArrayList;

public class LVI_Images_Fragement extends Fragment {
    public static ArrayList<String> imagesList = new ArrayList<>();
    public static LVI_Images_Adapter adapter;
}
