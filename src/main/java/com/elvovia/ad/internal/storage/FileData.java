/*
 * A loaded file's bytes paired with a separate length, as returned by Storage.load.
 */
package com.elvovia.ad.internal.storage;

import androidx.annotation.NonNull;

public class FileData {
    @NonNull public final byte[] data;
    public final int length;

    public FileData(@NonNull byte[] data, int length) {
        this.data = data;
        this.length = length;
    }
}
