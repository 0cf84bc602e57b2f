/*
 * A Runnable for the dispatcher's handler that calls the app listener's onMovieError on that
 * handler's thread.
 */
package com.elvovia.ad.internal;

import androidx.annotation.NonNull;

public class MovieErrorEventTask implements Runnable {
    @NonNull public final AdEventDispatcher dispatcher;

    public MovieErrorEventTask(@NonNull AdEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.listener.onMovieError();
    }
}
