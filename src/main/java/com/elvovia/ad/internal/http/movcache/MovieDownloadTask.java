package com.elvovia.ad.internal.http.movcache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.ad.AdSpec;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.cache.CacheEntryCompleteTask;
import com.elvovia.ad.internal.http.RequestPriority;
import com.elvovia.ad.internal.http.client.ClientListener;
import com.elvovia.ad.internal.http.client.ClientRequest;
import com.elvovia.ad.internal.http.connection.ConnectionManager;
import com.elvovia.ad.internal.storage.FileWriteTask;
import com.elvovia.ad.internal.storage.FileWriter;
import com.elvovia.ad.internal.util.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared download of a single ad resource. Its bytes are written to the cache entry and fanned
 * out to every attached sink. States: WAITING to RUNNING, then FINISHED, STOPPING or FAILED.
 * retryFailedTasks moves FAILED back to WAITING, and resumeFromStopping moves STOPPING back to
 * WAITING.
 */
public class MovieDownloadTask implements ClientListener, FileWriter.Listener, CacheEntry.Listener {

    @NonNull public final MovieResourceCacheDownloadManager manager;

    @NonNull public final AdSpec ad;
    @NonNull public final CacheEntry cacheEntry;
    @NonNull public final ConnectionManager connectionConfig;
    /**
     * Guards state, listeners, request, writer and the byte counters. Closing, cancelling and sink
     * callbacks happen after the lock is released.
     */
    @NonNull public final Object lock;
    @Nullable public ClientRequest currentRequest;
    @Nullable public FileWriter currentWriter;
    /**
     * The list is only ever replaced by a new list, never changed in place. A reference copied
     * under the lock can therefore be iterated outside it.
     */
    @NonNull public List<MovieRequestSink> listeners;
    // handler passed to sinks with each response
    @NonNull public final MovieResponseHandler emptyListener;
    // indicates whether the downloading resource has been finished
    public boolean downloadComplete;
    // total bytes downloaded so far
    public int totalSize;
    // byte position reached in the current response
    public int writtenBytes;

    @NonNull public MovieDownloadState state;
    // indicates whether the entire resource is required
    // this needs to be true if at least one response requires entire resource
    public boolean keepAlive;
    // retry count
    public int retryCount;
    // resource cache limit
    public final int cacheLimit;
    // whether the downloading task is finished
    // note that the value could be changed by worker thread
    public boolean isFinished;

    public MovieDownloadTask(
            @NonNull AdSpec ad,
            @NonNull CacheEntry cacheEntry,
            int currentCacheBytes,
            @NonNull ConnectionManager connectionManager,
            @NonNull MovieResourceCacheDownloadManager manager,
            int cacheLimit) {
        this.ad = ad;
        this.cacheEntry = cacheEntry;
        this.connectionConfig = connectionManager;
        this.manager = manager;
        this.lock = new Object();
        this.currentRequest = null;
        this.currentWriter = null;
        this.listeners = new ArrayList<>();
        this.downloadComplete = false;
        this.retryCount = 0;
        this.keepAlive = false;
        this.cacheLimit = cacheLimit;

        // Starts from the bytes already cached, so the first request resumes there instead of at
        // zero.
        this.totalSize = currentCacheBytes;

        // An already complete entry starts FINISHED, so hasPendingListener is false and
        // scheduleTasks drops the task.
        this.isFinished = cacheEntry.isComplete();
        this.state = this.isFinished ? MovieDownloadState.FINISHED : MovieDownloadState.WAITING;

        this.emptyListener = new MovieResponseHandler() {};
    }

    @Override
    public void onRequestCancelled() {
        FileWriter writerToClose;
        synchronized (lock) {
            this.currentRequest = null;
            writerToClose = this.currentWriter;
            this.currentWriter = null;
            // Only a running task goes back to waiting. A FAILED or STOPPING state set before the
            // cancel is kept.
            if (this.state == MovieDownloadState.RUNNING) {
                this.state = MovieDownloadState.WAITING;
            }
        }
        if (writerToClose != null) {
            writerToClose.close();
        }
        // tell the handler thread that i have deactivated this request
        // so now re-request scheduling
        this.manager.handler.post(new ScheduleTask(this.manager, this));
    }

    @Override
    public void onRequestError(AdError error) {
        this.markFailed();
        // tell the handler thread that i have deactivated this request
        // so now re-request scheduling.
        this.manager.handler.post(new ScheduleTask(this.manager, this));
    }

    @Override
    public void onContentLength(int length) {
        synchronized (lock) {
            // The cached bytes already cover the whole resource. Any smaller cached size is
            // reported as a mismatch error.
            if (this.totalSize >= length) {
                // download had finished
                this.downloadComplete = true;
                return;
            }
        }
        // downloaded size does not match the content length
        notifyError(new AdError(AdErrorCode.MOVIE_CACHE_PROGRESSIVE_DOWNLOADER_RANGE_RESPONSE_ERROR_MISMATCH_DOWNLOADED_FILE_SIZE));
    }

    @Override
    public void onFullContent() {
        synchronized (lock) {
            this.downloadComplete = true;
            // A full response starts at byte zero. onData then skips everything up to totalSize.
            writtenBytes = 0;
        }
    }

    @Override
    public void onContentRange(
            int headByteOffset,
            int trustedContentLength,
            int totalByteLength) {
        int downloadedSize;
        AdError err = null;
        synchronized (lock) {
            downloadedSize = this.totalSize;
            // the progressive download has to be running with continuous response
            if (downloadedSize < headByteOffset) {
                err = new AdError(AdErrorCode.MOVIE_CACHE_PROGRESSIVE_DOWNLOADER_DISCONTINUOUS_RESPONSE_DATA);
            }

            // Complete when the second argument plus one equals the total. For example, 999 and
            // 1000 mark it complete, but 499 and 1000 do not.
            this.downloadComplete = totalByteLength == trustedContentLength + 1;
            // onData counts stream positions from this offset.
            this.writtenBytes = headByteOffset;
        }
        if (err == null) {
            return;
        }
        notifyError(err);
    }

    public final void notifyError(@NonNull AdError err) {
        // Failing before cancelling means onRequestCancelled sees FAILED, not RUNNING, and does
        // not put the task back to waiting.
        this.markFailed();
        ClientRequest request;
        synchronized (lock) {
            request = this.currentRequest;
        }
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onResponseError(AdError error) {
        this.notifyError(error);
    }

    @Override
    public void onReleased() {
        // tell the handler thread that i have deactivated this request
        // so now re-request scheduling
        this.manager.handler.post(new ScheduleTask(this.manager, this));
    }

    @Override
    public void onWriteFinished() {
    }

    @Override
    public void onWriteError(@NonNull AdError error) {
        // disk write error
        // in this case, we stop the download task immediately
        FileWriter writerToClose = null;
        ClientRequest request;
        synchronized (lock) {
            request = this.currentRequest;
            this.currentRequest = null;
            writerToClose = this.currentWriter;
            this.currentWriter = null;
        }
        if (writerToClose != null) {
            writerToClose.close();
        }
        this.markFailed();
        if (request != null) {
            request.cancel();
        }
        // tell the handler thread that i have deactivated this request
        // so now re-request scheduling
        this.manager.handler.post(new ScheduleTask(this.manager, this));
    }

    @Override
    public void onRequestComplete() {
        FileWriter writer;
        int downloadedSize;
        List<MovieRequestSink> copiedListener;
        boolean hasDownloadFinished;
        boolean requireEntireResource;
        // this request was completed successfully
        // so respond to the client and finalize
        synchronized (lock) {
            // The task already failed or stopped, and the state change that caused that has
            // handled cleanup.
            if (this.state != MovieDownloadState.RUNNING) {
                // request has already been stopped. just ignore this
                return;
            }

            writer = currentWriter;
            downloadedSize = this.totalSize;
            hasDownloadFinished = this.downloadComplete;
            requireEntireResource = this.keepAlive;
            copiedListener = listeners;
            // Only a finished download clears the request and writer here. The other branch clears
            // them itself or replaces the request.
            if (hasDownloadFinished) {
                // update the downloaded status to success
                this.state = MovieDownloadState.FINISHED;
                this.isFinished = true;
                this.currentRequest = null;
                this.currentWriter = null;
            }
        }
        if (hasDownloadFinished) {
            // if there is writer, close it
            if (writer != null) {
                writer.close();
            }
            // respond to the client and finalize client io
            for (MovieRequestSink s: copiedListener) {
                s.onComplete();
            }
            // notify to the disk
            this.cacheEntry.handler.post(new CacheEntryCompleteTask(this.cacheEntry, this));
        } else {
            // still more to download
            boolean shouldResumeDownload = false;
            for (MovieRequestSink s: copiedListener) {
                if (!s.isActive()) {
                    continue;
                }
                // The sink still wants bytes beyond what is stored, so the download must continue.
                if (!s.isAvailableUpTo(downloadedSize)) {
                    continue;
                }
                shouldResumeDownload = true;
                break;
            }
            if (shouldResumeDownload) {
                // some listeners need more bytes to be downloaded.
                // in this case, the download process continues

                // create a new request and download the file
                ClientRequest request = new ClientRequest(this.ad, this, this.connectionConfig);
                synchronized (lock) {
                    this.currentRequest = request;
                }
                // Resumes at the stored size. Zero means read to the end, otherwise read at most
                // cacheLimit bytes.
                request.start(downloadedSize, requireEntireResource ? 0: this.cacheLimit);
            } else {
                // no listener needs more bytes
                // in this case, you can stop the download process
                synchronized (lock) {
                    // mark as stopping to tell that for other requests, response is to be made
                    // without downloading the rest of the bytes.
                    this.state = MovieDownloadState.STOPPING;
                    this.currentRequest = null;
                    this.currentWriter = null;
                }

                if (writer != null) {
                    writer.close();
                }
                for (MovieRequestSink s : copiedListener) {
                    s.onStopped();
                }

                // tell the handler thread that i have deactivated this request
                // so now re-request scheduling
                this.manager.handler.post(new ScheduleTask(this.manager, this));
            }
        }
    }

    @Override
    public void onData(@NonNull byte[] data, int dataSize) {
        int previousWrittenBytes;
        int dataOffset;
        FileWriter writer;
        List<MovieRequestSink> copiedListener;
        synchronized (lock) {
            // writtenBytes is the position in the current response stream, and totalSize is the
            // number of bytes stored. Example: position 1000, stored 1500, chunk 800. The first
            // 500 bytes are skipped, 300 bytes are written at offset 1500, and totalSize becomes
            // 1800.
            previousWrittenBytes = this.writtenBytes;
            // take the current byte that is the start position of the data slice which has not been downloaded yet
            dataOffset = this.totalSize;
            this.writtenBytes += dataSize;
            if (this.writtenBytes <= dataOffset) {
                // the whole chunk has already been downloaded; ignore this chunk
                return;
            }
            // write only the bytes after the already downloaded ones
            writer = this.currentWriter;
            this.totalSize = this.writtenBytes;
            copiedListener = this.listeners;
        }
        if (writer == null) {
            // no currently running writer, create one
            Result<FileWriter> createResult = cacheEntry.openWriter(dataOffset, this);
            if (!createResult.isSuccess) {
                AdError err = createResult.error;
                synchronized (lock) {
                    // nothing of this chunk was written
                    this.totalSize = dataOffset;
                }
                onWriteError(err);
                return;
            }
            writer = createResult.value;
            synchronized (lock) {
                this.currentWriter = writer;
            }
        }

        int safeDataOffset = dataOffset - previousWrittenBytes;
        int safeDataSize = dataSize - safeDataOffset;

        // The write runs on the writer's handler. Sinks receive the same slice along with its
        // absolute offset in the resource.
        writer.handler.post(new FileWriteTask(writer, data, safeDataOffset, safeDataSize));

        for (MovieRequestSink s: copiedListener) {
            s.onData(data, safeDataOffset, safeDataSize, dataOffset);
        }
    }

    /**
     * Has no effect unless the task is STOPPING. The manager then reschedules all tasks.
     */
    public final void resumeFromStopping() {
        synchronized (lock) {
            if (state != MovieDownloadState.STOPPING) {
                return;
            }
            state = MovieDownloadState.WAITING;
        }
        this.manager.handler.post(new ScheduleTasksRunnable(this.manager));
    }

    /**
     * Inactive sinks are ignored, and DEFAULT is the floor. On equal levels the first priority
     * found is kept.
     */
    public static RequestPriority highestPriority(List<MovieRequestSink> listeners) {
        RequestPriority ret = RequestPriority.DEFAULT;
        for (MovieRequestSink listener: listeners) {
            if (!listener.isActive()) {
                continue;
            }
            if (ret.level < listener.getPriority().level) {
                ret = listener.getPriority();
            }
        }
        return ret;
    }

    @NonNull public RequestPriority getPriority() {
        List<MovieRequestSink> copiedArray;
        synchronized (lock) {
            copiedArray = this.listeners;
        }
        return highestPriority(copiedArray);
    }

    /**
     * False for a finished task or one with no active sinks. scheduleTasks drops such tasks.
     */
    public boolean hasPendingListener() {
        List<MovieRequestSink> copiedListeners;
        synchronized (lock) {
            if (state == MovieDownloadState.FINISHED) {
                return false;
            }
            copiedListeners = listeners;
        }
        for (MovieRequestSink s: copiedListeners) {
            if (s.isActive()) {
                return true;
            }
        }
        return false;
    }

    public boolean isWaiting() {
        synchronized (lock) {
            return state == MovieDownloadState.WAITING;
        }
    }

    public boolean isFailed() {
        synchronized (lock) {
            return state == MovieDownloadState.FAILED;
        }
    }

    /**
     * Unconditional. retryFailedTasks is what brings a failed task back.
     */
    public final void markFailed() {
        synchronized (lock) {
            state = MovieDownloadState.FAILED;
        }
    }

    public enum MovieDownloadState {
        WAITING,
        RUNNING,
        STOPPING,
        FINISHED,
        FAILED,
    }
}
