/*
 * Holds three sound states and a fallback pair, and decides whether sound is enabled by merging
 * them with SoundStateMerger.
 */
package com.elvovia.ad.internal.soundstate;

import com.elvovia.ad.SoundStateMerger;

public class SoundStateSet {
    public final SoundState primaryState;
    public final SoundState secondaryState;
    public final SoundState tertiaryState;
    public final FallbackSoundStates fallbackState;

    /**
     * Sets all three states to UNSPECIFIED, so the merge of UNSPECIFIED with the fallback pair
     * decides the result.
     */
    public SoundStateSet(FallbackSoundStates fallbackState) {
        this(SoundState.UNSPECIFIED, SoundState.UNSPECIFIED, SoundState.UNSPECIFIED, fallbackState);
    }

    public SoundStateSet(SoundState primaryState, SoundState secondaryState, SoundState tertiaryState, FallbackSoundStates fallbackState) {
        this.primaryState = primaryState;
        this.secondaryState = secondaryState;
        this.tertiaryState = tertiaryState;
        this.fallbackState = fallbackState;
    }

    /**
     * Merges the fallback pair into one state first, passes it as the fourth argument after the
     * three states, and reads soundEnabled from the combined result.
     */
    public boolean isSoundEnabled() {
        return SoundStateMerger.merge(
                primaryState,
                secondaryState,
                tertiaryState,
                SoundStateMerger.merge(fallbackState.firstState, fallbackState.secondState)
        ).soundEnabled;
    }
}
