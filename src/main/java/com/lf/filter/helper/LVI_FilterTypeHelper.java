/*
 * Two parallel switches over LVI_MagicFilterType, one to a thumbnail drawable and one to an ffmpeg
 * video filter string. Every type but NONE has its own case in each. NONE falls to the default,
 * giving the t_none thumbnail and the "null" filter. A new type needs a case in both switches, or
 * it quietly gets the NONE thumbnail and filter.
 */
package com.lf.filter.helper;

import com.zenvitor.photovideoeditorwithsong.R;

/** Maps each filter type to its thumbnail and to the ffmpeg colour filter that gives its look. */
public class LVI_FilterTypeHelper {
    /**
     * Returns a drawable resource id for the filter picker's preview image.
     */
    public static int FilterType2Thumb(LVI_MagicFilterType type) {
        switch (type) {
            case IFAmaroFilter:
                return R.drawable.filter_amaro;
            case IFRiseFilter:
                return R.drawable.filter_rise;
            case IFHudsonFilter:
                return R.drawable.filter_hudson;
            case IFXproIIFilter:
                return R.drawable.filter_xproii;
            case IFSierraFilter:
                return R.drawable.filter_sierra;
            case IFLomofiFilter:
                return R.drawable.filter_lomofi;
            case IFEarlybirdFilter:
                return R.drawable.filter_earlybird;
            case IFSutroFilter:
                return R.drawable.filter_sutro;
            case IFToasterFilter:
                return R.drawable.filter_toaster;
            case IFBrannanFilter:
                return R.drawable.filter_brannan;
            case IFInkwellFilter:
                return R.drawable.filter_inkwell;
            case IFWaldenFilter:
                return R.drawable.filter_walden;
            case IFHefeFilter:
                return R.drawable.filter_hefe;
            case IFValenciaFilter:
                return R.drawable.filter_valencia;
            case IFNashvilleFilter:
                return R.drawable.filter_nashville;
            case IF1977Filter:
                return R.drawable.filter_1977;
            case IFLordKelvinFilter:
                return R.drawable.filter_lordkelvin;
            default:
                return R.drawable.t_none;
        }
    }

    /** The ffmpeg filter expression of a type; "null" (ffmpeg's pass-through) for NONE. */
    public static String FilterType2Ffmpeg(LVI_MagicFilterType type) {
        switch (type) {
            case IFAmaroFilter:
                // eq scales contrast and saturation around 1.0 as neutral and adds brightness
                // around 0.0 as neutral; here contrast is raised 10%, saturation 30%, brightness
                // 0.05.
                return "eq=contrast=1.1:brightness=0.05:saturation=1.3";
            case IFRiseFilter:
                // Filters joined by commas run in order on each frame. In colorbalance, rs, gs and
                // bs shift red, green and blue in the shadows; an m suffix shifts midtones and h
                // highlights, each from -1 to 1.
                return "colorbalance=rs=0.1:gs=0.05:bs=-0.05,eq=brightness=0.06";
            case IFHudsonFilter:
                return "colorbalance=bs=0.15:rs=-0.05:bm=0.15:rm=-0.1,eq=contrast=1.1";
            case IFXproIIFilter:
                // curves presets are tone curves built into ffmpeg, so no curve points need to be
                // given here.
                return "curves=preset=cross_process";
            case IFSierraFilter:
                return "eq=contrast=0.9:saturation=0.8,colorbalance=rs=0.08";
            case IFLomofiFilter:
                return "curves=preset=strong_contrast,eq=saturation=1.4,vignette";
            case IFEarlybirdFilter:
                // Keeps red, scales green to 90% and blue to 70% of their values, warming the
                // picture.
                return "colorchannelmixer=rr=1:gg=0.9:bb=0.7,eq=contrast=0.95";
            case IFSutroFilter:
                return "eq=brightness=-0.08:saturation=0.7,curves=preset=darker";
            case IFToasterFilter:
                return "colorbalance=rm=0.2:bm=-0.1,eq=contrast=1.2";
            case IFBrannanFilter:
                return "curves=preset=medium_contrast,hue=s=0.6";
            case IFInkwellFilter:
                // Hue with saturation 0 removes all colour, giving greyscale.
                return "hue=s=0";
            case IFWaldenFilter:
                return "colorbalance=gs=0.1:bs=-0.1,eq=brightness=0.08:saturation=0.75";
            case IFHefeFilter:
                return "curves=preset=increase_contrast,eq=saturation=1.2";
            case IFValenciaFilter:
                return "colorbalance=rh=0.1:bh=-0.05:rm=0.1:bm=-0.1,eq=saturation=0.9";
            case IFNashvilleFilter:
                return "colorbalance=rs=0.15:bs=0.1,eq=contrast=0.75:brightness=0.08";
            case IF1977Filter:
                return "curves=preset=vintage";
            case IFLordKelvinFilter:
                return "colorbalance=rm=0.25:gm=0.1:bm=-0.2";
            default:
                // ffmpeg's null filter passes frames unchanged, so the returned string can always
                // be put into a filter chain.
                return "null";
        }
    }
}
