/*
 * Runnable that only calls the download manager's scheduleTasks, so a scheduling pass can be
 * queued wherever a Runnable is accepted.
 */
package com.elvovia.ad.internal.http.movcache;

import androidx.annotation.NonNull;

public class ScheduleTasksRunnable implements Runnable {
    @NonNull public final MovieResourceCacheDownloadManager manager;

    public ScheduleTasksRunnable(@NonNull MovieResourceCacheDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.scheduleTasks();
    }
}
