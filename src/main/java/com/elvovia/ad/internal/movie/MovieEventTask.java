package com.elvovia.ad.internal.movie;

import androidx.annotation.NonNull;

// on the player's handler: the player stops decoding and its listener hears of the error
public class MovieEventTask implements Runnable {
    @NonNull public final MoviePlayer player;
    @NonNull public final MovieError error;

    public MovieEventTask(@NonNull MoviePlayer player, @NonNull MovieError error) {
        this.player = player;
        this.error = error;
    }

    @Override
    public void run() {
        player.decoderStarter.release(player.decoderStarter.partialCache);
        new SourceDispatchTask(error).run();
    }
}
