// Plain stand-in for the IAB OM SDK, which cannot be had here: only what OmidApi looks up.
package com.iab.omid.library.linecorp1.adsession;

/**
 * The OM SDK has more types.
 */
public enum ImpressionType {
    ONE_PIXEL("onePixel"),
    VIEWABLE("viewable"),
    OTHER("other"),
    ;

    private final String text;

    ImpressionType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
