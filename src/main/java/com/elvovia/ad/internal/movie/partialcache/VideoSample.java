package com.elvovia.ad.internal.movie.partialcache;

import androidx.annotation.NonNull;

// one video sample of the stream, in AVCC (length-prefixed NAL units)
public class VideoSample {
    // MediaCodec.BUFFER_FLAG_KEY_FRAME for a key frame
    public final int flags;
    public final long timeUs;
    @NonNull public final byte[] data;
    public final int offset;
    public final int length;

    /**
     * The array is kept, not copied: the sample is data[offset, offset + length), and later writes
     * to that array show through.
     */
    public VideoSample(int flags, long timeUs, @NonNull byte[] data, int offset, int length) {
        this.flags = flags;
        this.timeUs = timeUs;
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
