/*
 * Backs the two-page pager of saved creations; each page is a fresh LVI_Creation_Fragment whose
 * position picks which folder it lists.
 */
package com.lf.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lf.fragments.LVI_Creation_Fragment;

/**
 * Pages of my creations: page 0 the editor's videos, page 1 the slideshows.
 */
public class LVI_CreationVP_Adapter extends FragmentPagerAdapter {
    Context context;

    public LVI_CreationVP_Adapter(FragmentManager fm, Context context) {
        // With this behaviour only the visible page is resumed; the page next to it stays created
        // but not resumed.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The position becomes the fragment's page argument: 0 lists the editor folder, 1 the
        // slideshow folder.
        return LVI_Creation_Fragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
