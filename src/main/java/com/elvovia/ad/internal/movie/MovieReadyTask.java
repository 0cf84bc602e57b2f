/*
 * Runnable that tells the given MoviePlayer's listener, through onMovieReady, that the movie is
 * ready.
 */
package com.elvovia.ad.internal.movie;

import androidx.annotation.NonNull;

public class MovieReadyTask implements Runnable {
    @NonNull
    public final MoviePlayer movie;
    @Override
    public void run() {
        movie.listener.onMovieReady(movie);
    }
    public MovieReadyTask(@NonNull MoviePlayer movie) {
        this.movie = movie;
    }
}
