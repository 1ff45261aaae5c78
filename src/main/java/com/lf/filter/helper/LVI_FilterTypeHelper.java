package com.lf.filter.helper;

import com.zenvitor.photovideoeditorwithsong.R;

/** Maps each filter type to its thumbnail and to the ffmpeg colour filter that gives its look. */
public class LVI_FilterTypeHelper {
    public static int FilterType2Thumb(LVI_MagicFilterType type) {
        return R.drawable.t_none;
    }

    /** The ffmpeg filter expression of a type; "null" (ffmpeg's pass-through) for NONE. */
    public static String FilterType2Ffmpeg(LVI_MagicFilterType type) {
        switch (type) {
            case IFAmaroFilter:
                return "eq=contrast=1.1:brightness=0.05:saturation=1.3";
            case IFRiseFilter:
                return "colorbalance=rs=0.1:gs=0.05:bs=-0.05,eq=brightness=0.06";
            case IFHudsonFilter:
                return "colorbalance=bs=0.15:rs=-0.05,eq=contrast=1.1";
            case IFXproIIFilter:
                return "curves=preset=cross_process";
            case IFSierraFilter:
                return "eq=contrast=0.9:saturation=0.8,colorbalance=rs=0.08";
            case IFLomofiFilter:
                return "curves=preset=strong_contrast,eq=saturation=1.4";
            case IFEarlybirdFilter:
                return "colorchannelmixer=rr=1:gg=0.9:bb=0.7,eq=contrast=0.95";
            case IFSutroFilter:
                return "eq=brightness=-0.08:saturation=0.7,curves=preset=darker";
            case IFToasterFilter:
                return "colorbalance=rm=0.2:bm=-0.1,eq=contrast=1.2";
            case IFBrannanFilter:
                return "curves=preset=medium_contrast,hue=s=0.6";
            case IFInkwellFilter:
                return "hue=s=0";
            case IFWaldenFilter:
                return "colorbalance=gs=0.1:bs=-0.1,eq=brightness=0.08";
            case IFHefeFilter:
                return "curves=preset=increase_contrast,eq=saturation=1.2";
            case IFValenciaFilter:
                return "colorbalance=rh=0.1:bh=-0.05,eq=saturation=0.9";
            case IFNashvilleFilter:
                return "colorbalance=rs=0.15:bs=0.1,eq=contrast=0.9:brightness=0.05";
            case IF1977Filter:
                return "curves=preset=vintage";
            case IFLordKelvinFilter:
                return "colorbalance=rm=0.25:gm=0.1:bm=-0.2";
            default:
                return "null";
        }
    }
}
