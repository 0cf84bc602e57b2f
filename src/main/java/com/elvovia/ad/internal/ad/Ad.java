/*
 * Holds what the library needs of a loaded ad: its creative type, the creative and its movie URL,
 * an optional streaming config and the beacon base URL. Whether an ad is streaming depends on
 * whether a streaming config is present, not on the creative type.
 */
package com.elvovia.ad.internal.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.CreativeType;

public class Ad {
    // how much of a streaming ad's movie is cached before it plays
    public static class StreamingConfig {
        /**
         * A prefetch sink wants more bytes only while the downloaded count is below this.
         */
        public final int minBytes;

        public StreamingConfig(int minBytes) {
            this.minBytes = minBytes;
        }
    }

    @NonNull public final CreativeType creativeType;
    @NonNull public final AdSpec spec;
    // set for a streaming ad only
    @Nullable public final StreamingConfig streamingConfig;
    @NonNull public final String beaconUrl;

    public Ad(
            @NonNull CreativeType creativeType,
            @NonNull AdSpec spec,
            @Nullable StreamingConfig streamingConfig,
            @NonNull String beaconUrl) {
        this.creativeType = creativeType;
        this.spec = spec;
        this.streamingConfig = streamingConfig;
        this.beaconUrl = beaconUrl;
    }

    public boolean isStreaming() {
        // A MOVIE ad with no config is therefore downloaded whole.
        return streamingConfig != null;
    }
}
