/*
 * A Runnable for the dispatcher's handler that calls the app listener's onRecovered on that
 * handler's thread.
 */
package com.elvovia.ad.internal;

import androidx.annotation.NonNull;

public class RecoveredEventTask implements Runnable {
    @NonNull public final AdEventDispatcher dispatcher;

    public RecoveredEventTask(@NonNull AdEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.listener.onRecovered();
    }
}
