/*
 * Represents one cached movie file in file storage by name, with a marker file, the name plus
 * ".complete", that records the download as finished. A writer is opened at a byte offset into the
 * data file and given the entry's handler, so a download can resume where the cached size ends.
 * markComplete saves the empty marker, which isComplete then finds.
 */
package com.elvovia.ad.internal.cache;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.storage.FileStorage;
import com.elvovia.ad.internal.storage.FileWriter;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.VoidResult;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

// the cached movie of one creative; complete once its marker file is saved
public class CacheEntry {

    public interface Listener {
        void onReleased();
    }

    @NonNull public final FileStorage storage;
    @NonNull public final String name;
    // writes, close and completion run in order here
    @NonNull public final Handler handler;

    public CacheEntry(@NonNull FileStorage storage, @NonNull String name, @NonNull Handler handler) {
        this.storage = storage;
        this.name = name;
        this.handler = handler;
    }

    public boolean isComplete() {
        Result<Boolean> result = storage.exists(name + ".complete");
        // A storage error counts as not complete, so a failed check never reports a finished
        // download.
        return result.isSuccess && result.value;
    }

    @NonNull
    public Result<Integer> getCachedSize() {
        // The length of the data file only. The marker file is not counted.
        return storage.length(name);
    }

    @NonNull
    public Result<FileWriter> openWriter(int offset, @NonNull FileWriter.Listener listener) {
        File file = storage.resolveFile(name);
        try {
            // Mode "rw" creates the file if it is missing and keeps its bytes. A writer at offset
            // 1000 therefore continues after the first 1000 bytes.
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            raf.seek(offset);
            return Result.ofValue(new FileWriter(raf, handler, listener));
        } catch (IOException e) {
            // The absolute path goes into the error so the report shows which file could not be
            // opened.
            return Result.ofError(new AdError(AdErrorCode.CACHE_ENTRY_OPEN_WRITER_IO_EXCEPTION, "File path: " + file.getAbsolutePath(), e, null));
        }
    }

    @NonNull
    public VoidResult markComplete() {
        // The marker is an empty file; only whether it exists matters.
        return storage.save(name + ".complete", new byte[0]);
    }
}
