/*
 * Holds the settings part of a media config response, which is null when absent.
 */
package com.elvovia.ad.internal.media_config;

import androidx.annotation.Nullable;

public class MediaConfigResponse {
    @Nullable public final MediaConfigSettings settings;

    public MediaConfigResponse(@Nullable MediaConfigSettings settings) {
        this.settings = settings;
    }
}
