/*
 * Runnable that reports a failure of the given MoviePlayer to its listener through onMovieError
 * when run.
 */
package com.elvovia.ad.internal.movie;

import androidx.annotation.NonNull;

public class ErrorTask implements Runnable {
    @NonNull
    public final MoviePlayer movie;
    @Override
    public void run() {
        movie.listener.onMovieError(movie);
    }
    public ErrorTask(@NonNull MoviePlayer movie) {
        this.movie = movie;
    }
}
