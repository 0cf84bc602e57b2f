/*
 * Callbacks for cache changes. Both default to doing nothing, so an implementer overrides only the
 * ones it needs.
 */
package com.elvovia.ad.internal.cache;

import androidx.annotation.NonNull;

public interface CacheListener {
    default void onCacheConfigChanged(@NonNull CacheEvent event) {
    }

    default void onMediaConfigLoaded(@NonNull CacheEvent event) {
    }
}
