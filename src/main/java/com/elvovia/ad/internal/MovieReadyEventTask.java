/*
 * A Runnable for the dispatcher's handler that calls the app listener's onMovieReady on that
 * handler's thread.
 */
package com.elvovia.ad.internal;

import androidx.annotation.NonNull;

public class MovieReadyEventTask implements Runnable {
    @NonNull public final AdEventDispatcher dispatcher;

    public MovieReadyEventTask(@NonNull AdEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.listener.onMovieReady();
    }
}
