/*
 * Pairs a decoded frame's BufferInfo with its output index, which is later used to render or drop
 * it.
 */
package com.elvovia.ad.internal.movie.partialcache.mediacodec;

import android.media.MediaCodec;

import androidx.annotation.NonNull;

public class OutputBuffer {
    @NonNull public final MediaCodec.BufferInfo info;
    public final int index;

    public OutputBuffer(@NonNull MediaCodec.BufferInfo info, int index) {
        this.info = info;
        this.index = index;
    }
}
