/*
 * Wraps the OMID MediaConfig inside the settings; mediaConfig is null when none was given.
 */
package com.elvovia.ad.internal.media_config;

import androidx.annotation.Nullable;

public class MediaConfigSettings {
    @Nullable public final MediaConfig mediaConfig;

    public MediaConfigSettings(@Nullable MediaConfig mediaConfig) {
        this.mediaConfig = mediaConfig;
    }
}
