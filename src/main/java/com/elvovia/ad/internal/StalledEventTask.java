/*
 * A Runnable for the dispatcher's handler that calls the app listener's onStalled on that
 * handler's thread.
 */
package com.elvovia.ad.internal;

import androidx.annotation.NonNull;

public class StalledEventTask implements Runnable {
    @NonNull public final AdEventDispatcher dispatcher;

    public StalledEventTask(@NonNull AdEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.listener.onStalled();
    }
}
