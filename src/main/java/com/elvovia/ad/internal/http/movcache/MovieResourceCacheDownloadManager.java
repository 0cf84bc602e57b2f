package com.elvovia.ad.internal.http.movcache;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdSpec;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.cache.CacheEvent;
import com.elvovia.ad.internal.cache.CacheListener;
import com.elvovia.ad.internal.http.MovieRequest;
import com.elvovia.ad.internal.http.RequestPriority;
import com.elvovia.ad.internal.http.client.ClientRequest;
import com.elvovia.ad.internal.http.connection.ConnectionManager;
import com.elvovia.ad.internal.http.movcache.MovieDownloadTask.MovieDownloadState;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.util.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns one handler thread plus the pending and active download tasks. Tasks are matched by AdSpec,
 * so each resource has at most one task.
 */
public class MovieResourceCacheDownloadManager implements CacheListener {

    // the cache storage
    @NonNull public final AdStorage storage;
    // token of the latest scheduled retry
    @Nullable public Object retryToken;
    /**
     * Download tasks post their rescheduling and retries here.
     */
    @Nullable public Handler handler;
    // connection configurations
    @NonNull public final ConnectionManager connectionManager;
    // the max number of download jobs to run simultaneously
    public final int maxConcurrent;
    // jobs that are not finished yet; some may be running, some may be waiting
    @NonNull public List<MovieDownloadTask> pendingTasks;
    // jobs that have been started
    @NonNull public List<MovieDownloadTask> activeTasks;
    // cache limit
    public int cacheLimit;

    @NonNull public final HandlerThread handlerThread;

    public MovieResourceCacheDownloadManager(@NonNull AdStorage storage, @NonNull ConnectionManager connectionManager) {
        this.retryToken = null;
        this.handlerThread = new HandlerThread("MovieResourceCacheDownloadManager");
        this.handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());

        this.storage = storage;
        this.connectionManager = connectionManager;
        // At most two requests download at the same time.
        this.maxConcurrent = 2;
        this.pendingTasks = new ArrayList<>();
        this.activeTasks = new ArrayList<>();
        // Byte cap for partial requests. Tasks copy it when created, so a config change only
        // affects new tasks.
        this.cacheLimit = 250000;
    }

    public static Result<Boolean> requestDownload(
            @NonNull MovieResourceCacheDownloadManager manager,
            @NonNull MovieRequest movieRequest
    ) {
        Ad ad = movieRequest.getAd();
        if (ad == null || !movieRequest.isActive() || ad.creativeType != CreativeType.MOVIE) {
            return Result.ofValue(false);
        }
        AdSpec adSpec = ad.spec;
        CacheEntry cacheEntry = manager.storage.getCacheEntry(adSpec);
        if (!cacheEntry.isComplete()) {
            Result<Integer> cacheBytesResult = cacheEntry.getCachedSize();
            if (!cacheBytesResult.isSuccess) {
                return Result.ofError(cacheBytesResult.error);
            }
            int cacheBytes = cacheBytesResult.value;
            // start cache download only if the ad is not streaming or fewer than the minimum bytes are cached
            if (!ad.isStreaming() || cacheBytes < ad.streamingConfig.minBytes) {
                MovieRequestAdapter adaptor = new MovieRequestAdapter(movieRequest);
                return manager.enqueueDownload(adSpec, cacheEntry, adaptor);
            }
        }
        return Result.ofValue(false);
    }

    public static void retryFailedTasks(@NonNull MovieResourceCacheDownloadManager manager) {
        // A retry run replaces any pending one, so the token is cleared.
        manager.retryToken = null;
        boolean hasPlaying = false;
        for (MovieDownloadTask op: manager.pendingTasks) {
            if (op.getPriority() == RequestPriority.PLAYING &&
                    op.hasPendingListener() &&
                    op.isWaiting()) {
                // there is a job which will be processed
                hasPlaying = true;
                break;
            }
        }
        // A playing task is waiting, so lower-priority running requests are cancelled to free
        // slots. Their cancel callback returns them to WAITING.
        if (hasPlaying) {
            for (MovieDownloadTask op: manager.activeTasks) {
                if (op.getPriority() != RequestPriority.PLAYING) {
                    ClientRequest clientRequest = null;
                    synchronized (op.lock) {
                        // Only a running task has a request to cancel. The cancel itself happens
                        // outside the lock.
                        if (op.state != MovieDownloadState.RUNNING) {
                            continue;
                        }
                        clientRequest = op.currentRequest;
                    }
                    clientRequest.cancel();
                }
            }
        }
        for (MovieDownloadTask op: manager.pendingTasks) {
            synchronized (op.lock) {
                if (op.state == MovieDownloadState.FAILED) {
                    op.state = MovieDownloadState.WAITING;
                    // Each reset counts toward the back-off exponent used in scheduleTasks.
                    op.retryCount += 1;
                }
            }
        }
        manager.scheduleTasks();
    }

    @Override
    public void onCacheConfigChanged(@NonNull CacheEvent event) {
        this.cacheLimit = event.config.cacheLimit;
    }

    @NonNull public final Result<Boolean> enqueueDownload(
            @NonNull AdSpec adSpec,
            @NonNull CacheEntry cacheEntry,
            @NonNull MovieRequestSink sink
    ) {
        if (!sink.isActive() || cacheEntry.isComplete()) {
            return Result.ofValue(false);
        }
        MovieDownloadTask downloadTask = null;
        // check if there is already a job assigned for this resource
        for (MovieDownloadTask job: this.pendingTasks) {
            // Reuse the existing task, so one resource is never downloaded twice at once.
            if (job.ad.equals(adSpec)) {
                downloadTask = job;
                break;
            }
        }
        if (downloadTask == null) {
            // no existing download job found, therefore, create a new job
            Result<Integer> cacheBytesResult = cacheEntry.getCachedSize();
            if (!cacheBytesResult.isSuccess) {
                return Result.ofError(cacheBytesResult.error);
            }
            int cacheBytes = cacheBytesResult.value;
            downloadTask = new MovieDownloadTask(adSpec, cacheEntry, cacheBytes, this.connectionManager, this, cacheLimit);
            // make this job waiting for download completion
            this.pendingTasks.add(downloadTask);
        }

        // assign this waiting response to the job
        boolean needsEntireResource = sink.needsMoreData();

        int totalBytes;
        boolean isFinished;
        boolean hasJobStopped;
        synchronized (downloadTask.lock) {
            // keep only the active sinks and add the new one
            List<MovieRequestSink> listeners = new ArrayList<>();
            for (MovieRequestSink current: downloadTask.listeners) {
                if (current.isActive()) {
                    listeners.add(current);
                }
            }
            listeners.add(sink);
            downloadTask.listeners = listeners;

            // keepAlive only goes from false to true. Once any sink needs the whole resource,
            // requests stop using cacheLimit.
            if (!downloadTask.keepAlive && needsEntireResource) {
                downloadTask.keepAlive = true;
            }
            hasJobStopped = downloadTask.state == MovieDownloadState.STOPPING;

            isFinished = downloadTask.isFinished;
            totalBytes = downloadTask.totalSize;
        }

        if (!hasJobStopped) {
            // job is not stopped, all we need to do is to respond immediately
            sink.onResponse(totalBytes, isFinished, downloadTask.emptyListener, false);
        } else {
            // job has been stopped, therefore, we need to check if resume is necessary
            if (sink.isAvailableUpTo(totalBytes)) {
                // the sink needs more bytes than downloaded so far
                sink.onResponse(totalBytes, isFinished, downloadTask.emptyListener, false);
                // resume the stopping job
                // listeners are already assigned, therefore, the job will resume from where it stopped
                downloadTask.resumeFromStopping();
            } else {
                // the sink does not need more bytes
                sink.onResponse(totalBytes, isFinished, downloadTask.emptyListener, true);
            }
        }

        // True means the sink is now attached to a task.
        return Result.ofValue(true);
    }

    public final void scheduleTasks() {
        // remove finished tasks and tasks without active listeners
        List<MovieDownloadTask> updatedPendingTasks = new ArrayList<>();
        for (MovieDownloadTask s: this.pendingTasks) {
            // Drops finished tasks and tasks left without active sinks.
            if (!s.hasPendingListener()) {
                continue;
            }
            updatedPendingTasks.add(s);
        }
        this.pendingTasks = updatedPendingTasks;

        // assign jobs as many as possible to download
        while (activeTasks.size() < this.maxConcurrent) {
            // take the next job
            MovieDownloadTask task = null;
            // find the waiting job which has highest priority
            for (MovieDownloadTask pendingTask: this.pendingTasks) {
                if (!pendingTask.isWaiting()) {
                    continue;
                }
                // Strictly higher wins, so among equal priorities the earliest task in the list is
                // picked.
                if (task != null &&
                        pendingTask.getPriority().level <= task.getPriority().level) {
                    // this has lower or equal priority against current nextTask
                    continue;
                }
                // this is the highest priority job
                task = pendingTask;
            }
            if (task == null) {
                // couldn't find valid pending task
                break;
            }

            int startIndex = 0;
            boolean needsEntireResource;
            synchronized (task.lock) {
                // The state may have changed after isWaiting was checked. Continue re-runs the
                // loop to pick again.
                if (task.state != MovieDownloadState.WAITING) {
                    // state changed since the job was picked
                    continue;
                }
                // count already received bytes
                startIndex = task.totalSize;
                needsEntireResource = task.keepAlive;
            }
            // create a request and start downloading
            ClientRequest request = new ClientRequest(task.ad, task, task.connectionConfig);
            synchronized (task.lock) {
                task.state = MovieDownloadState.RUNNING;
                task.currentRequest = request;
            }
            if (needsEntireResource) {
                // zero means download to the end of stream
                request.start(startIndex, 0);
            } else {
                // limit byte length to the task's cache limit
                request.start(startIndex, task.cacheLimit);
            }
            // assign this task as an active task
            this.activeTasks.add(task);
        }

        // check if there is no active tasks running
        // if no listener, no retry.
        // if there is listener, retry sometime with back-off algorithm
        if (this.activeTasks.isEmpty()) {
            // Only failed tasks with active sinks count. The earliest of their delays is used.
            long retryDelay = Long.MAX_VALUE;
            for (MovieDownloadTask task: this.pendingTasks) {
                int retryCount;
                List<MovieRequestSink> listeners;
                if (!task.hasPendingListener() || !task.isFailed()) {
                    continue;
                }
                // exponential back-off
                synchronized (task.lock) {
                    listeners = task.listeners;
                    retryCount = task.retryCount;
                }
                long baseRetryDelay = 0;
                // Base delay by priority ordinal: 1 gives 1000 ms, 2 gives 200 ms, anything else
                // gives 15 s.
                switch (MovieDownloadTask.highestPriority(listeners).ordinal()) {
                    case 1:
                        baseRetryDelay = 1000;
                        break;
                    case 2:
                        baseRetryDelay = 200;
                        break;
                    default:
                        baseRetryDelay = 1000 * 15;
                        break;
                }
                // The shift is capped at 10, so the delay grows at most 1024 times. For example, a
                // 200 ms base after 3 retries gives 1600 ms, and a 15 s base reaches 15,360,000
                // ms.
                long taskDelay = baseRetryDelay << Math.min(retryCount, 10);
                retryDelay = Math.min(retryDelay, taskDelay);
            }
            if (retryDelay != Long.MAX_VALUE) {
                // schedule a retry; a newer token replaces the previous one
                retryToken = new Object();
                handler.postDelayed(new RetryTask(this, retryToken), retryDelay);
            }
        }
    }
}
