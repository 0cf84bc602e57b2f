package com.elvovia.ad.internal.movie;

import androidx.annotation.NonNull;

import com.elvovia.ad.AdController;
import com.elvovia.ad.MovieListenerAdapter;
import com.elvovia.ad.internal.AdEventDispatcher;
import com.elvovia.ad.internal.StalledEventTask;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.omid.OmidApi;
import com.elvovia.ad.internal.omid.OmidImpressionTracker;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.ErrorReporter;

public class StalledTask implements Runnable {
    @NonNull
    public final MoviePlayer movie;
    @Override
    public void run() {
        MovieListenerAdapter listenerAdapter = (MovieListenerAdapter)movie.listener;
        int position = movie.getCurrentPosition();
        AdController controller = (AdController) listenerAdapter.controller;
        controller.stallObserver.onStalled();
        AdContext context = controller.getContext();
        if (context != null) {
            controller.sendBeacon(controller.createBeacon(BeaconType.STALLED, position));
            AdEventDispatcher eventDispatcher = controller.eventDispatcher;
            eventDispatcher.handler.post(new StalledEventTask(eventDispatcher));
            OmidImpressionTracker omidTracker = context.omidTracker;
            if (omidTracker != null) {
                Object mediaEvents = omidTracker.mediaEvents;
                if (mediaEvents != null) {
                    Result result = OmidApi.invokeOmid(OmidApi.bufferStartMethod, void.class, mediaEvents);
                    if (!result.isSuccess) {
                        ErrorReporter errorReporter = omidTracker.errorReporter;
                        AdError error = result.error;
                        errorReporter.report(error.toErrorInfo());
                    }
                }
            }
        }
    }
    public StalledTask(@NonNull MoviePlayer movie) {
        this.movie = movie;
    }
}
