package com.elvovia.ad.internal.view;

import androidx.annotation.NonNull;

// the first frame is ready: show the movie
public class MovieViewReadyTask implements Runnable {
    @NonNull public final MovieView view;

    public MovieViewReadyTask(@NonNull MovieView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setAlpha(1f);
    }
}
