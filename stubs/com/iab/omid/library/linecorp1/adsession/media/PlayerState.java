// Plain stand-in for the IAB OM SDK, which cannot be had here: only what OmidApi looks up.
package com.iab.omid.library.linecorp1.adsession.media;

/**
 * The OM SDK has more states.
 */
public enum PlayerState {
    COLLAPSED("collapsed"),
    EXPANDED("expanded"),
    ;

    private final String text;

    PlayerState(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
