package com.elvovia.ad.internal.movie.partialcache.video;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.movie.MoviePlayer;

// on the decoder's handler: hands the first frame's readiness to the player's handler
public class ReadyPoster implements Runnable {
    @NonNull public final VideoDecoderStarter starter;
    @NonNull public final ReadyNotifier notifier;

    public ReadyPoster(@NonNull VideoDecoderStarter starter, @NonNull ReadyNotifier notifier) {
        this.starter = starter;
        this.notifier = notifier;
    }

    @Override
    public void run() {
        ((MoviePlayer) starter.listener).handler.post(notifier);
    }
}
