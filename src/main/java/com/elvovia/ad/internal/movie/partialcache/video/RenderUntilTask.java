/*
 * Runnable that MoviePlayer.decodeUntil posts to the decoder thread.
 */
package com.elvovia.ad.internal.movie.partialcache.video;

import androidx.annotation.NonNull;

// on the decoder's handler: renders the pending frames before a time
public class RenderUntilTask implements Runnable {
    @NonNull public final VideoRenderer renderer;
    public final long timeUs;

    public RenderUntilTask(@NonNull VideoRenderer renderer, long timeUs) {
        this.renderer = renderer;
        this.timeUs = timeUs;
    }

    @Override
    public void run() {
        // The limit is stored on the renderer before the frames already pending are drained.
        renderer.renderUntilUs = timeUs;
        // decoder is checked on every pass, so a null decoder ends the loop; each pending output
        // is released with render true.
        while (renderer.decoder != null && renderer.hasPendingSampleBefore(timeUs)) {
            renderer.decoder.releaseOutputBuffer(renderer.pendingSamples.pollFirst(), true);
        }
    }
}
