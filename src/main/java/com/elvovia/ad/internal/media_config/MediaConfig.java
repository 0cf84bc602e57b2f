package com.elvovia.ad.internal.media_config;

import androidx.annotation.NonNull;

// the OMID settings: the URL of its script and whether OMID is on
public class MediaConfig {
    @NonNull public final String url;
    public final boolean enabled;

    public MediaConfig(@NonNull String url, boolean enabled) {
        this.url = url;
        this.enabled = enabled;
    }
}
