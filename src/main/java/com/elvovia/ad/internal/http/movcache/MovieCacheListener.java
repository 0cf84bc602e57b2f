package com.elvovia.ad.internal.http.movcache;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.context.AdContext;

public interface MovieCacheListener {
    // the movie is cached: whole when complete, else as far as a streaming ad needs
    void onMovieCached(@NonNull AdContext context, int cachedBytes, boolean complete);
}
