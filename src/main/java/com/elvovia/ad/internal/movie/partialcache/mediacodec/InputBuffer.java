/*
 * Pairs a codec input ByteBuffer with the index MediaCodec uses to queue it back.
 */
package com.elvovia.ad.internal.movie.partialcache.mediacodec;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public class InputBuffer {
    @NonNull public final ByteBuffer buffer;
    public final int index;

    public InputBuffer(@NonNull ByteBuffer buffer, int index) {
        this.buffer = buffer;
        this.index = index;
    }
}
