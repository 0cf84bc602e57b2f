/*
 * Runnable that closes the writer's file; it runs on the writer's handler after any writes queued
 * earlier, and an IOException on close is ignored.
 */
package com.elvovia.ad.internal.storage;

import androidx.annotation.NonNull;

import java.io.IOException;

public class FileCloseTask implements Runnable {
    @NonNull public final FileWriter writer;

    public FileCloseTask(@NonNull FileWriter writer) {
        this.writer = writer;
    }

    @Override
    public void run() {
        try {
            writer.file.close();
        } catch (IOException e) {
            // the bytes were written; nothing is lost
        }
    }
}
