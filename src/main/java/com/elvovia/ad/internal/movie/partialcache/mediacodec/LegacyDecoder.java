package com.elvovia.ad.internal.movie.partialcache.mediacodec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.movie.partialcache.VideoSample;

import java.nio.ByteBuffer;

// a decoder for devices before Lollipop: polls MediaCodec's dequeue calls on the given looper
public class LegacyDecoder implements Decoder, Runnable {
    public static final long POLL_INTERVAL_MS = 10;

    @NonNull public final MediaCodec codec;
    @NonNull public final DecoderCallback callback;
    @NonNull public final Handler handler;
    @Nullable public ByteBuffer[] inputBuffers;
    // the input buffer the callback declined, offered again on the next poll
    @Nullable public InputBuffer declinedInputBuffer;
    public boolean released;

    public LegacyDecoder(@NonNull MediaCodec codec, @NonNull DecoderCallback callback, @NonNull Looper looper) {
        this.codec = codec;
        this.callback = callback;
        this.handler = new Handler(looper);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void start(@NonNull MediaFormat format, @NonNull Surface surface) {
        try {
            codec.configure(format, surface, null, 0);
            codec.start();
            inputBuffers = codec.getInputBuffers();
        } catch (RuntimeException e) {
            callback.onError(this, new AdError(AdErrorCode.VIDEO_DECODER_MEDIA_CODEC_ERROR, e));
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
            InputBuffer input = declinedInputBuffer;
            if (input == null) {
                int index = codec.dequeueInputBuffer(0);
                if (index >= 0) {
                    input = new InputBuffer(inputBuffers[index], index);
                }
            }
            declinedInputBuffer = input != null && !callback.onInputBufferAvailable(this, input) ? input : null;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int index = codec.dequeueOutputBuffer(info, 0);
            if (index >= 0) {
                callback.onOutputBufferAvailable(this, new OutputBuffer(info, index));
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                callback.onOutputFormatChanged(this, codec.getOutputFormat());
            }
        } catch (RuntimeException e) {
            callback.onError(this, new AdError(AdErrorCode.VIDEO_DECODER_MEDIA_CODEC_ERROR, e));
            return;
        }
        if (!released) {
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    }

    @Override
    public void queueInputBuffer(@NonNull InputBuffer inputBuffer, @NonNull VideoSample sample, int size) {
        try {
            codec.queueInputBuffer(inputBuffer.index, 0, size, sample.timeUs, 0);
        } catch (RuntimeException e) {
            callback.onError(this, new AdError(AdErrorCode.VIDEO_DECODER_MEDIA_CODEC_ERROR, e));
        }
    }

    @Override
    public void releaseOutputBuffer(@NonNull OutputBuffer outputBuffer, boolean render) {
        try {
            codec.releaseOutputBuffer(outputBuffer.index, render);
        } catch (RuntimeException e) {
            callback.onError(this, new AdError(AdErrorCode.VIDEO_DECODER_MEDIA_CODEC_ERROR, e));
        }
    }

    @Override
    public void release() {
        released = true;
        handler.removeCallbacks(this);
        try {
            codec.stop();
        } catch (RuntimeException e) {
            // released all the same
        }
        codec.release();
    }
}
