/*
 * Runnable that forwards a MovieError's error to the listener of the player that raised it, via
 * onError.
 */
package com.elvovia.ad.internal.movie;

import androidx.annotation.NonNull;

public class SourceDispatchTask implements Runnable {
    @NonNull
    public final MovieError source;
    @Override
    public void run() {
        source.player.listener.onError(source.error);
    }
    public SourceDispatchTask(@NonNull MovieError source) {
        this.source = source;
    }
}
