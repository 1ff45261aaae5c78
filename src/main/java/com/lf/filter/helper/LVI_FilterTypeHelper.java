package com.lf.filter.helper;

import com.zenvitor.photovideoeditorwithsong.R;

public class LVI_FilterTypeHelper {
    public static int FilterType2Thumb(LVI_MagicFilterType type) {
        return R.drawable.t_none;
    }
}
