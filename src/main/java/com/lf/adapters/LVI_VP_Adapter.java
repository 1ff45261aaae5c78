package com.lf.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lf.fragments.LVI_Images_Fragement;
import com.lf.fragments.LVI_Videos_Fragment;

/**
 * The gallery's two pages: 0 lists the device's videos, 1 its images. tab is the page the gallery
 * opens on.
 */
public class LVI_VP_Adapter extends FragmentPagerAdapter {
    Context context;
    int tab;

    public LVI_VP_Adapter(FragmentManager fm, Context context, int tab) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.tab = tab;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new LVI_Videos_Fragment();
        }
        return new LVI_Images_Fragement();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
