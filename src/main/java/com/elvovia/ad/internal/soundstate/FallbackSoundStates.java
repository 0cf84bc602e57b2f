package com.elvovia.ad.internal.soundstate;

import androidx.annotation.NonNull;

// the states that decide when no other is specified, the first before the second
public class FallbackSoundStates {
    @NonNull public final SoundState firstState;
    @NonNull public final SoundState secondState;

    public FallbackSoundStates(@NonNull SoundState firstState, @NonNull SoundState secondState) {
        this.firstState = firstState;
        this.secondState = secondState;
    }
}
