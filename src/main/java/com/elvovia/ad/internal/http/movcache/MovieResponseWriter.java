/*
 * A sink for a movie prefetch that only tracks how many bytes are cached and reports them to its
 * MovieCacheListener; it writes no data itself. It wants the whole movie for a non-streaming ad,
 * and for a streaming ad only up to the config's minimum byte count. It reports DEFAULT priority
 * and always counts as active.
 */
package com.elvovia.ad.internal.http.movcache;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.http.RequestPriority;

// the sink of a movie prefetch: tells its listener when the movie is cached
public class MovieResponseWriter implements MovieRequestSink {
    @NonNull public final AdContext context;
    @NonNull public final MovieCacheListener listener;
    /**
     * Volatile so that a count written on one callback thread is seen on any other thread.
     */
    public volatile int cachedBytes;

    public MovieResponseWriter(@NonNull AdContext context, @NonNull MovieCacheListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onResponse(
        int downloadedBytes, boolean isDownloadFinished, MovieResponseHandler responseHandler, boolean requestContinuation) {
        // Progress is recorded even when no report is made.
        cachedBytes = downloadedBytes;
        if (isDownloadFinished || requestContinuation) {
            // nothing more is downloaded for this sink
            listener.onMovieCached(context, downloadedBytes, isDownloadFinished);
        }
    }

    @Override
    public void onData(@NonNull byte[] data, int dataOffset, int dataSize, int downloadedBytes) {
        // Counts the chunk as cached: a 16384-byte chunk after 32768 downloaded bytes gives 49152.
        cachedBytes = downloadedBytes + dataSize;
    }

    @Override
    public void onComplete() {
        // Reports as complete whatever count the last onResponse or onData left.
        listener.onMovieCached(context, cachedBytes, true);
    }

    @Override
    public void onStopped() {
        // A stopped download reports the bytes cached so far as incomplete.
        listener.onMovieCached(context, cachedBytes, false);
    }

    // a prefetch stays wanted while its ad is loaded
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isAvailableUpTo(int downloadedBytes) {
        Ad ad = context.ad;
        // Example: a streaming ad with minBytes 100000 wants more at 50000 downloaded bytes but
        // not at 100000. A non-streaming ad always wants more.
        return !ad.isStreaming() || downloadedBytes < ad.streamingConfig.minBytes;
    }

    @Override
    public boolean needsMoreData() {
        // Only a non-streaming ad needs the whole resource; a streaming one is done at its
        // minimum.
        return !context.ad.isStreaming();
    }

    @NonNull
    @Override
    public RequestPriority getPriority() {
        // DEFAULT has level 0, below PLAYING, so a prefetch is served after a playing movie.
        return RequestPriority.DEFAULT;
    }
}
