package com.elvovia.ad.internal.ad.beacon;

import androidx.annotation.NonNull;

// a request to an ad's beacon URL
public class Beacon {
    @NonNull public final BeaconType type;
    // movie position in milliseconds
    public final int position;
    @NonNull public final String url;

    public Beacon(@NonNull BeaconType type, int position, @NonNull String url) {
        this.type = type;
        this.position = position;
        this.url = url;
    }
}
