package com.elvovia.ad.internal.http.client;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.AdError;

// what a ClientRequest tells; a request ends in exactly one of
// onRequestComplete, onRequestError and onRequestCancelled
public interface ClientListener {
    // 206: Content-Range bytes first-last/total
    void onContentRange(int first, int last, int total);

    // 200
    void onFullContent();

    // 416: Content-Range bytes */total
    void onContentLength(int total);

    // any other status
    void onResponseError(AdError error);

    // a new array for each chunk of the body
    void onData(@NonNull byte[] data, int dataSize);

    void onRequestComplete();

    void onRequestError(AdError error);

    void onRequestCancelled();
}
