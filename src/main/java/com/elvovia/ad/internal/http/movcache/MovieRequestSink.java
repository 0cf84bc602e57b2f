package com.elvovia.ad.internal.http.movcache;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.http.RequestPriority;

// who waits on a movie download
public interface MovieRequestSink {
    void onResponse(int downloadedBytes, boolean isDownloadFinished, MovieResponseHandler responseHandler, boolean requestContinuation);

    void onData(@NonNull byte[] data, int dataOffset, int dataSize, int downloadedBytes);

    void onComplete();

    void onStopped();

    boolean isActive();

    // whether the sink wants more bytes than downloadedBytes
    boolean isAvailableUpTo(int downloadedBytes);

    // whether the sink needs the whole resource
    boolean needsMoreData();

    @NonNull
    RequestPriority getPriority();
}
