package com.elvovia.ad.internal.movie.partialcache.audio;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.util.VoidResult;

// on the audio renderer's handler: readies the renderer, then tells its controller on the player's handler
public class AudioPrepareTask implements Runnable {
    @NonNull public final AudioRenderer renderer;

    public AudioPrepareTask(@NonNull AudioRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        VoidResult result = renderer.prepare();
        MoviePlayer player = (MoviePlayer) renderer.controller.listener;
        player.handler.post(new AudioReadyTask(renderer.controller, result));
    }
}
