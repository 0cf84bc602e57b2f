/*
 * Posted to a FileWriter's handler so that slices are written in posting order; the writer reports
 * success or an IOException to its listener.
 */
package com.elvovia.ad.internal.storage;

import androidx.annotation.NonNull;

// writes a slice of data at the writer's position
public class FileWriteTask implements Runnable {
    @NonNull public final FileWriter writer;
    @NonNull public final byte[] data;
    public final int offset;
    public final int size;

    public FileWriteTask(@NonNull FileWriter writer, @NonNull byte[] data, int offset, int size) {
        this.writer = writer;
        this.data = data;
        this.offset = offset;
        this.size = size;
    }

    @Override
    public void run() {
        writer.write(data, offset, size);
    }
}
