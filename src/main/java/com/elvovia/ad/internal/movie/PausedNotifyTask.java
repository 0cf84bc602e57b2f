package com.elvovia.ad.internal.movie;

import androidx.annotation.NonNull;

// the movie is ready, paused on its first frame
public class PausedNotifyTask implements Runnable {
    @NonNull public final MoviePlayer movie;

    public PausedNotifyTask(@NonNull MoviePlayer movie) {
        this.movie = movie;
    }

    @Override
    public void run() {
        new MovieReadyTask(movie).run();
    }
}
