/*
 * A Runnable for the dispatcher's handler that calls the app listener's onError with the stored
 * error on that handler's thread.
 */
package com.elvovia.ad.internal;

import androidx.annotation.NonNull;

public class ErrorEventTask implements Runnable {
    @NonNull public final AdEventDispatcher dispatcher;
    @NonNull public final AdError error;

    public ErrorEventTask(@NonNull AdEventDispatcher dispatcher, @NonNull AdError error) {
        this.dispatcher = dispatcher;
        this.error = error;
    }

    @Override
    public void run() {
        dispatcher.listener.onError(error);
    }
}
