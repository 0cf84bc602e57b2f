/*
 * Starts or joins a cached download of a movie ad's resource: the ad's cache entry and a writer
 * wrapping the context and listener go to the manager's queue, and a successful attach triggers a
 * retry-and-reschedule pass.
 */
package com.elvovia.ad.internal.http.movcache;

import androidx.annotation.NonNull;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdSpec;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.util.Result;

public class MovieCacheStartTask implements Runnable {

    @NonNull public final MovieResourceCacheDownloadManager manager;
    @NonNull public final AdContext context;
    @NonNull public final MovieCacheListener listener;

    public MovieCacheStartTask(
        @NonNull MovieResourceCacheDownloadManager manager,
        @NonNull AdContext context,
        @NonNull MovieCacheListener listener) {
        this.manager = manager;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        Ad ad = context.ad;
        if (ad.creativeType != CreativeType.MOVIE) {
            return; // not a movie ad
        }
        AdSpec adSpec = ad.spec;
        CacheEntry cacheEntry = manager.storage.getCacheEntry(adSpec);
        MovieResponseWriter sink = new MovieResponseWriter(context, listener);
        // False means an inactive sink or an already complete entry; an error, such as an
        // unreadable cached size, ends the run silently.
        Result<Boolean> result = manager.enqueueDownload(adSpec, cacheEntry, sink);
        if (!result.isSuccess) {
            return;
        }
        if (result.value) {
            // Failed tasks go back to WAITING with a higher retry count before scheduling runs
            // again.
            MovieResourceCacheDownloadManager.retryFailedTasks(manager);
        }
    }
}
