package com.elvovia.ad.internal.movie.partialcache.mediacodec;

import android.media.MediaFormat;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.movie.partialcache.VideoSample;

// a MediaCodec video decoder; its callbacks run on the looper it is given
public interface Decoder {

    interface DecoderCallback {
        // false declines the buffer: it stays with the decoder and is offered again
        boolean onInputBufferAvailable(Decoder decoder, InputBuffer inputBuffer);

        void onError(Decoder decoder, AdError error);

        void onOutputFormatChanged(Decoder decoder, MediaFormat changedFormat);

        void onOutputBufferAvailable(Decoder decoder, OutputBuffer outputBuffer);
    }

    void start(@NonNull MediaFormat format, @NonNull Surface surface);

    void queueInputBuffer(@NonNull InputBuffer inputBuffer, @NonNull VideoSample sample, int size);

    void releaseOutputBuffer(@NonNull OutputBuffer outputBuffer, boolean render);

    void release();
}
