package com.lf.filter.helper;

/** The video filters that the app offers; NONE leaves the colours as they are. */
public enum LVI_MagicFilterType {
    NONE,
    IFAmaroFilter, IFRiseFilter, IFHudsonFilter, IFXproIIFilter, IFSierraFilter, IFLomofiFilter,
    IFEarlybirdFilter, IFSutroFilter, IFToasterFilter, IFBrannanFilter, IFInkwellFilter,
    IFWaldenFilter, IFHefeFilter, IFValenciaFilter, IFNashvilleFilter, IF1977Filter,
    IFLordKelvinFilter
}
