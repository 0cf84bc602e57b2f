// Plain stand-in for the IAB OM SDK, which cannot be had here: only what OmidApi looks up.
package com.iab.omid.library.linecorp1.adsession;

/**
 * The OM SDK has more types.
 */
public enum CreativeType {
    NATIVE_DISPLAY("nativeDisplay"),
    VIDEO("video"),
    ;

    private final String text;

    CreativeType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
