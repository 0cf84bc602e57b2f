/*
 * Checks how SoundStateSet decides sound. The first of its three states that is not UNSPECIFIED
 * wins, so (UNSPECIFIED, DISABLED, ENABLED) is off.
 */
package com.elvovia.ad.internal.soundstate;

import static com.elvovia.ad.internal.soundstate.SoundState.DISABLED;
import static com.elvovia.ad.internal.soundstate.SoundState.ENABLED;
import static com.elvovia.ad.internal.soundstate.SoundState.UNSPECIFIED;
import static org.junit.Assert.*;

import org.junit.Test;

public class SoundStateSetTest {
    private final FallbackSoundStates fallbackOff = new FallbackSoundStates(DISABLED, ENABLED);

    @Test
    public void firstSpecifiedStateDecides() {
        assertTrue(new SoundStateSet(ENABLED, DISABLED, DISABLED, fallbackOff).isSoundEnabled());
        assertFalse(new SoundStateSet(UNSPECIFIED, DISABLED, ENABLED, fallbackOff).isSoundEnabled());
        assertTrue(new SoundStateSet(UNSPECIFIED, UNSPECIFIED, ENABLED, fallbackOff).isSoundEnabled());
    }

    @Test
    public void fallbackDecidesWhenNothingIsSpecified() {
        // With no states given, the fallback's first specified value decides: (DISABLED, ENABLED)
        // is off, while (UNSPECIFIED, ENABLED) falls through to on.
        assertFalse(new SoundStateSet(fallbackOff).isSoundEnabled());
        assertTrue(new SoundStateSet(new FallbackSoundStates(UNSPECIFIED, ENABLED)).isSoundEnabled());
    }
}
