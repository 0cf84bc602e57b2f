/*
 * Payload for the CacheListener callbacks, holding an optional cache config and an optional media
 * config response; either may be null.
 */
package com.elvovia.ad.internal.cache;

import androidx.annotation.Nullable;

import com.elvovia.ad.internal.media_config.MediaConfigResponse;

public class CacheEvent {
    @Nullable public final CacheConfig config;
    @Nullable public final MediaConfigResponse response;

    public CacheEvent(@Nullable CacheConfig config, @Nullable MediaConfigResponse response) {
        this.config = config;
        this.response = response;
    }
}
