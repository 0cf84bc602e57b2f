/*
 * Runnable for a player that has stalled, matching the recovery task above. It reads the player's
 * position and always notifies the controller's stall observer. When an ad context exists, it
 * sends a STALLED beacon at that position and posts a stalled event to the dispatcher. It also
 * signals buffer start to OMID media events when a tracker holds them.
 */
package com.elvovia.ad.internal.movie;

import androidx.annotation.NonNull;

import com.elvovia.ad.AdController;
import com.elvovia.ad.internal.AdEventDispatcher;
import com.elvovia.ad.internal.StalledEventTask;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.omid.OmidApi;
import com.elvovia.ad.internal.omid.OmidImpressionTracker;
import com.elvovia.ad.internal.util.Result;

public class StalledTask implements Runnable {
    @NonNull
    public final MoviePlayer movie;
    @Override
    public void run() {
        int position = movie.getCurrentPosition();
        AdController controller = movie.listener.controller;
        // The stall observer is told even when there is no context, unlike the beacon, event and
        // OMID steps below.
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
                    // bufferStart here pairs with the bufferFinish call made on recovery; a failed
                    // call goes to the error reporter.
                    Result<Void> result = OmidApi.invokeOmid(OmidApi.bufferStartMethod, void.class, mediaEvents);
                    if (!result.isSuccess) {
                        omidTracker.errorReporter.report(result.error.toErrorInfo());
                    }
                }
            }
        }
    }
    public StalledTask(@NonNull MoviePlayer movie) {
        this.movie = movie;
    }
}
