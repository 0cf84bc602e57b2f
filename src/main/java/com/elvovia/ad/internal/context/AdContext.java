/*
 * Pairs a loaded ad with its optional OMID impression tracker. Movie cache callbacks hand this
 * context back, and receivers read the ad from it.
 */
package com.elvovia.ad.internal.context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.omid.OmidImpressionTracker;

// a loaded ad and what measures it
public class AdContext {
    @NonNull public final Ad ad;
    @Nullable public final OmidImpressionTracker omidTracker;

    public AdContext(@NonNull Ad ad, @Nullable OmidImpressionTracker omidTracker) {
        this.ad = ad;
        this.omidTracker = omidTracker;
    }
}
