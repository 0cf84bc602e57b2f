package com.elvovia.ad.internal.movie;

import androidx.annotation.NonNull;

import com.elvovia.ad.MovieListenerAdapter;

public class ErrorTask implements Runnable {
    @NonNull
    public final MoviePlayer movie;
    @Override
    public void run() {
        ((MovieListenerAdapter)movie.listener).onMovieError(movie);
    }
    public ErrorTask(@NonNull MoviePlayer movie) {
        this.movie = movie;
    }
}
