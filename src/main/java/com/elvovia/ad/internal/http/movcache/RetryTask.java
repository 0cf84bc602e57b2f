/*
 * Runs a retry of the download manager's failed tasks, but only while the token this task carries
 * is still the manager's current retry token.
 */
package com.elvovia.ad.internal.http.movcache;

import androidx.annotation.NonNull;

// retries the failed tasks, unless a newer retry took its place
public class RetryTask implements Runnable {
    @NonNull public final MovieResourceCacheDownloadManager manager;
    @NonNull public final Object token;

    public RetryTask(@NonNull MovieResourceCacheDownloadManager manager, @NonNull Object token) {
        this.manager = manager;
        this.token = token;
    }

    @Override
    public void run() {
        // Compared by identity, not equals: any other object in retryToken turns this run into a
        // no-op.
        if (manager.retryToken == token) {
            MovieResourceCacheDownloadManager.retryFailedTasks(manager);
        }
    }
}
