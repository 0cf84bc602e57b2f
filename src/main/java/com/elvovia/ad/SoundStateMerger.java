package com.elvovia.ad;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.soundstate.SoundState;

public class SoundStateMerger {
    // the first state that is specified, in the order given
    @NonNull
    public static SoundState merge(@NonNull SoundState... states) {
        for (SoundState state : states) {
            if (state != SoundState.UNSPECIFIED) {
                return state;
            }
        }
        return SoundState.UNSPECIFIED;
    }
}
