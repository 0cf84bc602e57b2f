/*
 * Runnable that treats the starter's listener as a MoviePlayer and hands the stream state to a
 * VideoReadyHandler; the cast requires that listener to be a MoviePlayer.
 */
package com.elvovia.ad.internal.movie.partialcache.video;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.movie.VideoReadyHandler;

// on the player's handler: the video is ready
public class ReadyNotifier implements Runnable {
    @NonNull public final VideoDecoderStarter starter;

    public ReadyNotifier(@NonNull VideoDecoderStarter starter) {
        this.starter = starter;
    }

    @Override
    public void run() {
        new VideoReadyHandler((MoviePlayer) starter.listener).onResult(starter.partialCache);
    }
}
