/*
 * Holds the executor, HTTP client, storage and error reporter that the background work shares.
 * schedule wraps a URL in a TrackingTask and runs it on the executor, so the request runs wherever
 * that executor runs tasks. Failures are written to the reporter, not returned.
 */
package com.elvovia.ad.internal;

import androidx.annotation.NonNull;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.http.connection.ConnectionManager;
import com.elvovia.ad.internal.storage.AdStorage;

import java.util.concurrent.Executor;

// runs the library's background work: tracking requests and downloads
public class Scheduler {
    @NonNull public final Executor taskExecutor;
    @NonNull public final ConnectionManager httpClient;
    @NonNull public final AdStorage storage;
    @NonNull public final ErrorReporter errorReporter;

    public Scheduler(
            @NonNull Executor taskExecutor,
            @NonNull ConnectionManager httpClient,
            @NonNull AdStorage storage,
            @NonNull ErrorReporter errorReporter) {
        this.taskExecutor = taskExecutor;
        this.httpClient = httpClient;
        this.storage = storage;
        this.errorReporter = errorReporter;
    }

    // sends a tracking request to the url
    public void schedule(@NonNull String url) {
        // Each call makes a new task, so the same URL given twice is sent twice, not merged.
        taskExecutor.execute(new TrackingTask(url, httpClient, errorReporter));
    }
}
