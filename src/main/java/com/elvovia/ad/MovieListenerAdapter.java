/*
 * Turns a movie player's callbacks into tasks posted on the event dispatcher's handler, so the
 * app's listener is called on that handler's thread, not the caller's. Errors are also written to
 * the scheduler's error reporter before the task is posted.
 */
package com.elvovia.ad;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdEventDispatcher;
import com.elvovia.ad.internal.ErrorEventTask;
import com.elvovia.ad.internal.MovieErrorEventTask;
import com.elvovia.ad.internal.MovieReadyEventTask;
import com.elvovia.ad.internal.movie.MoviePlayer;

// hands a movie player's events on to the app through the controller
public class MovieListenerAdapter {
    @NonNull public final AdController controller;

    public MovieListenerAdapter(@NonNull AdController controller) {
        this.controller = controller;
    }

    public void onMovieReady(@NonNull MoviePlayer player) {
        // The player argument is not used, so every player's event looks the same to the app.
        AdEventDispatcher eventDispatcher = controller.eventDispatcher;
        eventDispatcher.handler.post(new MovieReadyEventTask(eventDispatcher));
    }

    public void onMovieError(@NonNull MoviePlayer player) {
        AdEventDispatcher eventDispatcher = controller.eventDispatcher;
        eventDispatcher.handler.post(new MovieErrorEventTask(eventDispatcher));
    }

    public void onError(@NonNull AdError error) {
        // The report is written at once on the calling thread, before the listener sees the error
        // on the handler.
        controller.scheduler.errorReporter.report(error.toErrorInfo());
        AdEventDispatcher eventDispatcher = controller.eventDispatcher;
        eventDispatcher.handler.post(new ErrorEventTask(eventDispatcher, error));
    }
}
