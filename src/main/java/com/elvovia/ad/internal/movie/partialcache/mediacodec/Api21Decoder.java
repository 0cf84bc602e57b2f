/*
 * Feeds a MediaCodec through its asynchronous callbacks. Input buffers reported by the codec are
 * queued in arrival order and offered to the decoder callback, which may decline a buffer to keep
 * it for later. Output buffers and format changes go straight to the callback, and each output
 * buffer also prompts another offer of the queued inputs. Once released is set, every codec
 * callback is ignored.
 */
package com.elvovia.ad.internal.movie.partialcache.mediacodec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Deque;

// a decoder on MediaCodec's callbacks, which run on the given looper
public class Api21Decoder extends MediaCodecDecoder {
    // input buffers the callback has not taken yet
    @NonNull public final Deque<InputBuffer> freeInputBuffers;

    public Api21Decoder(@NonNull MediaCodec codec, @NonNull DecoderCallback callback, @NonNull Looper looper) {
        super(codec, callback, looper);
        this.freeInputBuffers = new ArrayDeque<>();
    }

    @Override
    public void start(@NonNull MediaFormat format, @NonNull Surface surface) {
        try {
            // (Callback, Handler) is API 23: the callbacks run on the looper that created the codec, the decoder's
            codec.setCallback(new CodecCallback());
            codec.configure(format, surface, null, 0);
            codec.start();
        } catch (RuntimeException e) {
            onCodecError(e);
        }
    }

    // offers the free input buffers in order until one is declined
    public void offerInputBuffers() {
        // A declined buffer stays at the head, so the buffers behind it wait too: with buffers 3
        // and 5 queued and 3 declined, neither is taken until a later offer accepts 3.
        while (!released && !freeInputBuffers.isEmpty()
                && callback.onInputBufferAvailable(this, freeInputBuffers.peekFirst())) {
            freeInputBuffers.pollFirst();
        }
    }

    public class CodecCallback extends MediaCodec.Callback {
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec mediaCodec, int index) {
            if (!released) {
                // The ByteBuffer is fetched when the buffer arrives and paired with its index.
                freeInputBuffers.addLast(new InputBuffer(codec.getInputBuffer(index), index));
                offerInputBuffers();
            }
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec mediaCodec, int index, @NonNull MediaCodec.BufferInfo info) {
            if (!released) {
                callback.onOutputBufferAvailable(Api21Decoder.this, new OutputBuffer(info, index));
                // Offering again after each output gives a declined input another chance without
                // waiting for a new input callback.
                offerInputBuffers();
            }
        }

        @Override
        public void onError(@NonNull MediaCodec mediaCodec, @NonNull MediaCodec.CodecException e) {
            if (!released) {
                onCodecError(e);
            }
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec mediaCodec, @NonNull MediaFormat format) {
            if (!released) {
                callback.onOutputFormatChanged(Api21Decoder.this, format);
            }
        }
    }
}
