/*
 * Runnable that MoviePlayer posts to the decoder thread when the first-frame surface arrives; it
 * passes the starter's stream state and the surface to startDecoding.
 */
package com.elvovia.ad.internal.movie.partialcache.video;

import android.view.Surface;

import androidx.annotation.NonNull;

// on the decoder's handler: starts decoding onto the surface
public class DecodingStartTask implements Runnable {
    @NonNull public final VideoDecoderStarter starter;
    @NonNull public final Surface surface;

    public DecodingStartTask(@NonNull VideoDecoderStarter starter, @NonNull Surface surface) {
        this.starter = starter;
        this.surface = surface;
    }

    @Override
    public void run() {
        starter.startDecoding(starter.partialCache, surface);
    }
}
