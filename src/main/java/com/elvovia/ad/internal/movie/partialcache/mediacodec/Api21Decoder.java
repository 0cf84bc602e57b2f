package com.elvovia.ad.internal.movie.partialcache.mediacodec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.movie.partialcache.VideoSample;

import java.util.ArrayDeque;
import java.util.Deque;

// a decoder on MediaCodec's callbacks, which run on the given looper
public class Api21Decoder extends MediaCodec.Callback implements Decoder {
    @NonNull public final MediaCodec codec;
    @NonNull public final DecoderCallback callback;
    @NonNull public final Handler handler;
    // input buffers the callback has not taken yet
    @NonNull public final Deque<InputBuffer> freeInputBuffers;
    public boolean released;

    public Api21Decoder(@NonNull MediaCodec codec, @NonNull DecoderCallback callback, @NonNull Looper looper) {
        this.codec = codec;
        this.callback = callback;
        this.handler = new Handler(looper);
        this.freeInputBuffers = new ArrayDeque<>();
    }

    @Override
    public void start(@NonNull MediaFormat format, @NonNull Surface surface) {
        try {
            codec.setCallback(this, handler);
            codec.configure(format, surface, null, 0);
            codec.start();
        } catch (RuntimeException e) {
            callback.onError(this, new AdError(AdErrorCode.VIDEO_DECODER_MEDIA_CODEC_ERROR, e));
        }
    }

    // offers the free input buffers in order until one is declined
    public void offerInputBuffers() {
        while (!released && !freeInputBuffers.isEmpty()
                && callback.onInputBufferAvailable(this, freeInputBuffers.peekFirst())) {
            freeInputBuffers.pollFirst();
        }
    }

    @Override
    public void onInputBufferAvailable(@NonNull MediaCodec mediaCodec, int index) {
        if (released) {
            return;
        }
        freeInputBuffers.addLast(new InputBuffer(codec.getInputBuffer(index), index));
        offerInputBuffers();
    }

    @Override
    public void onOutputBufferAvailable(@NonNull MediaCodec mediaCodec, int index, @NonNull MediaCodec.BufferInfo info) {
        if (released) {
            return;
        }
        callback.onOutputBufferAvailable(this, new OutputBuffer(info, index));
        offerInputBuffers();
    }

    @Override
    public void onError(@NonNull MediaCodec mediaCodec, @NonNull MediaCodec.CodecException e) {
        if (!released) {
            callback.onError(this, new AdError(AdErrorCode.VIDEO_DECODER_MEDIA_CODEC_ERROR, e));
        }
    }

    @Override
    public void onOutputFormatChanged(@NonNull MediaCodec mediaCodec, @NonNull MediaFormat format) {
        if (!released) {
            callback.onOutputFormatChanged(this, format);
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
        freeInputBuffers.clear();
        try {
            codec.stop();
        } catch (RuntimeException e) {
            // released all the same
        }
        codec.release();
    }
}
