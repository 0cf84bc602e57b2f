package com.elvovia.ad.internal.movie;

import androidx.annotation.NonNull;

import com.elvovia.ad.MovieListenerAdapter;

public class SourceDispatchTask implements Runnable {
    @NonNull
    public final MovieError source;
    @Override
    public void run() {
        ((MovieListenerAdapter) source.player.listener).onError(source.error);
    }
    public SourceDispatchTask(@NonNull MovieError source) {
        this.source = source;
    }
}
