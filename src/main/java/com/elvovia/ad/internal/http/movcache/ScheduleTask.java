/*
 * Runnable that drops a download task from the manager's active tasks and then runs a scheduling
 * pass, so the freed slot can be refilled.
 */
package com.elvovia.ad.internal.http.movcache;

import androidx.annotation.NonNull;

// a task has stopped running: free its slot and schedule again
public class ScheduleTask implements Runnable {
    @NonNull public final MovieResourceCacheDownloadManager manager;
    @NonNull public final MovieDownloadTask task;

    public ScheduleTask(@NonNull MovieResourceCacheDownloadManager manager, @NonNull MovieDownloadTask task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void run() {
        // Removal comes first so that scheduleTasks no longer finds this task among the active
        // ones.
        manager.activeTasks.remove(task);
        manager.scheduleTasks();
    }
}
