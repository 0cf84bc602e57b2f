package com.elvovia.ad.internal.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ad.Ad;

// a request for an ad's movie, active while its ad wants it
public class MovieRequest {
    @Nullable public final Ad ad;
    @NonNull public final RequestPriority priority;
    public volatile boolean active;

    public MovieRequest(@Nullable Ad ad, @NonNull RequestPriority priority) {
        this.ad = ad;
        this.priority = priority;
        this.active = true;
    }

    @Nullable
    public Ad getAd() {
        return ad;
    }

    public boolean isActive() {
        return active;
    }
}
