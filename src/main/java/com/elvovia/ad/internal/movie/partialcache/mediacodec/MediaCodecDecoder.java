/*
 * Shared base for both decoders. It holds the codec, the callback and a handler on the given
 * looper, and reports codec RuntimeExceptions to the callback through onCodecError as
 * VIDEO_DECODER_MEDIA_CODEC_ERROR. release marks the decoder released before stopping the codec,
 * and the subclasses check that flag to stop their work.
 */
package com.elvovia.ad.internal.movie.partialcache.mediacodec;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.movie.partialcache.VideoSample;

// what Api21Decoder and LegacyDecoder share: MediaCodec's buffers and release, errors to the callback
public abstract class MediaCodecDecoder implements Decoder {
    @NonNull public final MediaCodec codec;
    @NonNull public final DecoderCallback callback;
    // the callback runs on this handler's looper
    @NonNull public final Handler handler;
    /**
     * Set only by release; subclasses skip codec work once it is true.
     */
    public boolean released;

    public MediaCodecDecoder(@NonNull MediaCodec codec, @NonNull DecoderCallback callback, @NonNull Looper looper) {
        this.codec = codec;
        this.callback = callback;
        this.handler = new Handler(looper);
    }

    public void onCodecError(@NonNull Exception e) {
        callback.onError(this, new AdError(AdErrorCode.VIDEO_DECODER_MEDIA_CODEC_ERROR, e));
    }

    @Override
    public void queueInputBuffer(@NonNull InputBuffer inputBuffer, @NonNull VideoSample sample, int size) {
        try {
            // Offset 0 and flags 0: the sample's bytes start at the buffer's beginning and carry
            // the sample's timestamp.
            codec.queueInputBuffer(inputBuffer.index, 0, size, sample.timeUs, 0);
        } catch (RuntimeException e) {
            onCodecError(e);
        }
    }

    @Override
    public void releaseOutputBuffer(@NonNull OutputBuffer outputBuffer, boolean render) {
        try {
            // With render true the frame is drawn to the configured surface; with false it is
            // dropped.
            codec.releaseOutputBuffer(outputBuffer.index, render);
        } catch (RuntimeException e) {
            onCodecError(e);
        }
    }

    @Override
    public void release() {
        // Set before stop so that callbacks arriving during teardown are ignored.
        released = true;
        try {
            codec.stop();
        } catch (RuntimeException e) {
            // released all the same
        }
        // Runs even when stop threw.
        codec.release();
    }
}
