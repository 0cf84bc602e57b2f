// Plain stand-in for the IAB OM SDK (com.iab.omid.library.linecorp1), which cannot be had here:
// only what OmidApi looks up, with enough state to be seen called.
package com.iab.omid.library.linecorp1.adsession;

public enum FriendlyObstructionPurpose {
    VIDEO_CONTROLS,
    CLOSE_AD,
    NOT_VISIBLE,
    OTHER,
}
