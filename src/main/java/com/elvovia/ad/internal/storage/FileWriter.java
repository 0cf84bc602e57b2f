package com.elvovia.ad.internal.storage;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;

import java.io.IOException;
import java.io.RandomAccessFile;

// writes a file from its position on; writes and close run in order on the handler
public class FileWriter {

    public interface Listener {
        void onWriteFinished();

        void onWriteError(@NonNull AdError error);
    }

    @NonNull public final RandomAccessFile file;
    @NonNull public final Handler handler;
    @NonNull public final Listener listener;

    public FileWriter(@NonNull RandomAccessFile file, @NonNull Handler handler, @NonNull Listener listener) {
        this.file = file;
        this.handler = handler;
        this.listener = listener;
    }

    // on the handler
    public void write(@NonNull byte[] data, int offset, int size) {
        try {
            file.write(data, offset, size);
        } catch (IOException e) {
            listener.onWriteError(new AdError(AdErrorCode.CACHE_ENTRY_WRITE_IO_EXCEPTION, e));
            return;
        }
        listener.onWriteFinished();
    }

    // closes the file once the writes posted before are done
    public void close() {
        handler.post(new FileCloseTask(this));
    }
}
