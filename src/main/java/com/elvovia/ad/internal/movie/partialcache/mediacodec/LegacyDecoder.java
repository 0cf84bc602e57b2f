/*
 * Drives a MediaCodec by polling it. start configures and starts the codec, keeps its input buffer
 * array and posts this object to the handler. Each run tries one input buffer and one output
 * buffer, both with zero timeouts, then reposts itself after POLL_INTERVAL_MS until the decoder is
 * released or an error occurs. A buffer the callback declines is kept and offered first on the
 * next poll instead of dequeuing a new one.
 */
package com.elvovia.ad.internal.movie.partialcache.mediacodec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

// a decoder for devices before Lollipop: polls MediaCodec's dequeue calls on the given looper
public class LegacyDecoder extends MediaCodecDecoder implements Runnable {
    /**
     * Delay between polls in milliseconds, which caps polling at about 100 per second.
     */
    public static final long POLL_INTERVAL_MS = 10;

    @Nullable public ByteBuffer[] inputBuffers;
    // the input buffer the callback declined, offered again on the next poll
    @Nullable public InputBuffer declinedInputBuffer;

    public LegacyDecoder(@NonNull MediaCodec codec, @NonNull DecoderCallback callback, @NonNull Looper looper) {
        super(codec, callback, looper);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void start(@NonNull MediaFormat format, @NonNull Surface surface) {
        try {
            codec.configure(format, surface, null, 0);
            codec.start();
            inputBuffers = codec.getInputBuffers();
        } catch (RuntimeException e) {
            onCodecError(e);
            // A failed start posts no poll.
            return;
        }
        handler.post(this);
    }

    // one poll of the codec's input and output
    @Override
    @SuppressWarnings("deprecation")
    public void run() {
        if (released) {
            return;
        }
        try {
            // A previously declined buffer is retried before any dequeue, so at most one input is
            // held back at a time.
            InputBuffer input = declinedInputBuffer;
            if (input == null) {
                // With a zero timeout, a negative index means no buffer is free right now, and
                // input stays null.
                int index = codec.dequeueInputBuffer(0);
                if (index >= 0) {
                    // before API 21 a dequeued input buffer is not cleared
                    inputBuffers[index].clear();
                    input = new InputBuffer(inputBuffers[index], index);
                }
            }
            // Keeps the buffer only if one existed and the callback declined it; an accepted
            // buffer is dropped from this field.
            declinedInputBuffer = input != null && !callback.onInputBufferAvailable(this, input) ? input : null;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // At most one output per poll; any other negative code is skipped.
            int index = codec.dequeueOutputBuffer(info, 0);
            if (index >= 0) {
                callback.onOutputBufferAvailable(this, new OutputBuffer(info, index));
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                callback.onOutputFormatChanged(this, codec.getOutputFormat());
            }
        } catch (RuntimeException e) {
            // The poll loop stops on an error, so the error reaches the callback once.
            onCodecError(e);
            return;
        }
        // The callback may have released the decoder during this poll, so the poll is reposted
        // only while the decoder is still live.
        if (!released) {
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    }

    @Override
    public void release() {
        // Removes a queued poll first so none stays waiting on the handler.
        handler.removeCallbacks(this);
        super.release();
    }
}
