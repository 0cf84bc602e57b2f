/*
 * Runs as a Runnable: it GETs the URL in full into memory, then stores the bytes in ad storage
 * under that URL. A failing step is written to the error reporter and ends the task, so nothing is
 * stored after a failed download.
 */
package com.elvovia.ad.internal.bgtask;

import androidx.annotation.NonNull;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.http.connection.ConnectionManager;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.VoidResult;

// downloads a URL and keeps it in the storage
public class BackgroundTask implements Runnable {
    @NonNull public final String url;
    @NonNull public final ConnectionManager httpClient;
    @NonNull public final AdStorage storage;
    @NonNull public final ErrorReporter errorReporter;

    public BackgroundTask(
            @NonNull String url,
            @NonNull ConnectionManager httpClient,
            @NonNull AdStorage storage,
            @NonNull ErrorReporter errorReporter) {
        this.url = url;
        this.httpClient = httpClient;
        this.storage = storage;
        this.errorReporter = errorReporter;
    }

    @Override
    public void run() {
        // The whole body is buffered in memory before anything is stored.
        Result<byte[]> result = httpClient.get(url, AdErrorCode.BACKGROUND_TASK_DOWNLOAD_FAILED);
        if (!result.isSuccess) {
            errorReporter.report(result.error.toErrorInfo());
            return;
        }
        // The URL itself is the storage key, so every download of one URL goes under the same key.
        VoidResult stored = storage.store(url, result.value);
        if (!stored.isSuccess) {
            errorReporter.report(stored.error.toErrorInfo());
        }
    }
}
