package com.elvovia.ad.internal.movie.partialcache.audio;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.util.VoidResult;

// on the player's handler: the audio renderer is prepared; a movie whose sound failed plays without it
public class AudioReadyTask implements Runnable {
    @NonNull public final AudioController controller;
    @NonNull public final VoidResult result;

    public AudioReadyTask(@NonNull AudioController controller, @NonNull VoidResult result) {
        this.controller = controller;
        this.result = result;
    }

    @Override
    public void run() {
        controller.state = result.isSuccess ? AudioController.State.READY_ENABLED : AudioController.State.ERROR;
        controller.listener.onAudioReady();
    }
}
