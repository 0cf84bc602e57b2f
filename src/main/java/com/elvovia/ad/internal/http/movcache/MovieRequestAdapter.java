/*
 * Adapts a MovieRequest to the MovieRequestSink interface. The response, data, completion and stop
 * callbacks do nothing. The state queries read the wrapped request's activity, ad and priority,
 * and treat streaming and non-streaming ads differently.
 */
package com.elvovia.ad.internal.http.movcache;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.http.MovieRequest;
import com.elvovia.ad.internal.http.RequestPriority;

public class MovieRequestAdapter implements MovieRequestSink {

    @NonNull public MovieRequest request;

    public MovieRequestAdapter(@NonNull MovieRequest request) {
        this.request = request;
    }

    @Override
    public void onResponse(
        int downloadedBytes, boolean isDownloadFinished, MovieResponseHandler responseHandler, boolean requestContinuation) {
    }

    @Override
    public void onData(@NonNull byte[] data, int dataOffset, int dataSize, int downloadedBytes) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public boolean isActive() {
        return request.isActive();
    }

    @Override
    public boolean isAvailableUpTo(int downloadedBytes) {
        Ad ad = request.getAd();
        // A missing ad or an inactive request reports nothing available, whatever the byte count.
        if (ad == null || !request.isActive()) {
            return false;
        }
        if (!ad.isStreaming()) {
            return true;
        }
        // For a streaming ad, this reports true only below streamingConfig.minBytes; with minBytes
        // 1000, 999 gives true and 1000 gives false.
        return downloadedBytes < ad.streamingConfig.minBytes;
    }

    @Override
    public boolean needsMoreData() {
        Ad ad = request.getAd();
        if (ad == null || !request.isActive()) {
            return false;
        }
        // Only an active request with a non-streaming ad asks for more data.
        return !ad.isStreaming();
    }

    @NonNull
    @Override
    public RequestPriority getPriority() {
        return request.priority;
    }
}
