/*
 * Names, creates and finds the ad library's files on a FileStorage. Movie cache entries are
 * created on first request, one per AdSpec, and all share the handler of a single background
 * thread. Other resources are saved and loaded under a name derived from their URL. Each name is a
 * fixed prefix followed by StringUtils.encode of the creative id or the URL.
 */
package com.elvovia.ad.internal.storage;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.StringUtils;
import com.elvovia.ad.internal.ad.AdSpec;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.VoidResult;

import java.util.HashMap;
import java.util.Map;

// the ads' files: movie cache entries and downloaded resources
public class AdStorage {
    @NonNull public final FileStorage fileStorage;
    // cache entries write, close and complete on this thread
    @NonNull public final HandlerThread handlerThread;
    @NonNull public final Handler handler;
    /**
     * Only touched inside the synchronized getCacheEntry; nothing here removes an entry.
     */
    @NonNull public final Map<AdSpec, CacheEntry> cacheEntries;

    public AdStorage(@NonNull FileStorage fileStorage) {
        this.fileStorage = fileStorage;
        this.handlerThread = new HandlerThread("AdStorage");
        this.handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        this.cacheEntries = new HashMap<>();
    }

    // one entry per creative
    @NonNull
    public synchronized CacheEntry getCacheEntry(@NonNull AdSpec adSpec) {
        CacheEntry entry = cacheEntries.get(adSpec);
        if (entry == null) {
            // The file name uses only the encoded creativeId.
            entry = new CacheEntry(fileStorage, "movie-" + StringUtils.encode(adSpec.creativeId), handler);
            cacheEntries.put(adSpec, entry);
        }
        return entry;
    }

    // what was stored for the url, or null
    @Nullable
    public FileData find(@NonNull String url) {
        // A failed load of any kind yields null, and its error is not passed on.
        Result<FileData> result = fileStorage.load(resourceName(url));
        return result.isSuccess ? result.value : null;
    }

    @NonNull
    public VoidResult store(@NonNull String url, @NonNull byte[] data) {
        return fileStorage.save(resourceName(url), data);
    }

    @NonNull
    public static String resourceName(@NonNull String url) {
        // For example, a URL becomes "resource-" followed by its encoded form.
        return "resource-" + StringUtils.encode(url);
    }
}
