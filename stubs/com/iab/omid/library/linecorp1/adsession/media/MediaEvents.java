// Plain stand-in for the IAB OM SDK, which cannot be had here: only what OmidApi looks up.
package com.iab.omid.library.linecorp1.adsession.media;

import com.iab.omid.library.linecorp1.adsession.AdSession;

import java.util.ArrayList;
import java.util.List;

public class MediaEvents {
    public final AdSession adSession;
    // the events called, by name
    public final List<String> events = new ArrayList<>();

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        return new MediaEvents(adSession);
    }

    public void start(float duration, float volume) {
        // Only records the name; the OM SDK's start also rejects a nonpositive duration or a
        // volume outside 0 to 1.
        events.add("start");
    }

    public void firstQuartile() {
        events.add("firstQuartile");
    }

    public void midpoint() {
        events.add("midpoint");
    }

    public void thirdQuartile() {
        events.add("thirdQuartile");
    }

    public void complete() {
        events.add("complete");
    }

    public void pause() {
        events.add("pause");
    }

    public void resume() {
        events.add("resume");
    }

    public void bufferStart() {
        events.add("bufferStart");
    }

    public void bufferFinish() {
        events.add("bufferFinish");
    }

    public void skipped() {
        events.add("skipped");
    }

    public void volumeChange(float volume) {
        events.add("volumeChange");
    }

    public void playerStateChange(PlayerState state) {
        events.add("playerStateChange");
    }

    public void adUserInteraction(InteractionType type) {
        events.add("adUserInteraction");
    }
}
