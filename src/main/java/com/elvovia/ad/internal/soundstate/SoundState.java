/*
 * Sound settings in which only ENABLED turns sound on; UNSPECIFIED counts as off.
 */
package com.elvovia.ad.internal.soundstate;

public enum SoundState {
    UNSPECIFIED(false),
    ENABLED(true),
    DISABLED(false);

    public final boolean soundEnabled;

    SoundState(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
}
