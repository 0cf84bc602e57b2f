// Plain stand-in for the IAB OM SDK, which cannot be had here: only what OmidApi looks up.
package com.iab.omid.library.linecorp1.adsession;

import java.util.ArrayList;
import java.util.List;

public class AdEvents {
    public final AdSession adSession;
    // the events called, by name
    public final List<String> events = new ArrayList<>();

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents(adSession);
    }

    /**
     * Only records, unlike the OM SDK, which signals the session.
     */
    public void loaded() {
        events.add("loaded");
    }

    public void impressionOccurred() {
        events.add("impressionOccurred");
    }
}
