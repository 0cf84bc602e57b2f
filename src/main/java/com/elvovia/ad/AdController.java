/*
 * Bundles an ad's context with the scheduler, the event dispatcher and a stall observer, and turns
 * beacon types into tracking requests. createBeacon builds the URL from the ad's beacon URL.
 * sendBeacon hands that URL to the scheduler, which sends it as a tracking request on its
 * executor.
 */
package com.elvovia.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdEventDispatcher;
import com.elvovia.ad.internal.Scheduler;
import com.elvovia.ad.internal.ad.beacon.Beacon;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.context.AdContext;

// controls an ad on screen: its events, beacons and stalls
public class AdController {

    public interface StallObserver {
        void onStalled();
    }

    @Nullable public final AdContext context;
    @NonNull public final Scheduler scheduler;
    @NonNull public final AdEventDispatcher eventDispatcher;
    @NonNull public final StallObserver stallObserver;

    public AdController(
            @Nullable AdContext context,
            @NonNull Scheduler scheduler,
            @NonNull AdEventDispatcher eventDispatcher,
            @NonNull StallObserver stallObserver) {
        this.context = context;
        this.scheduler = scheduler;
        this.eventDispatcher = eventDispatcher;
        this.stallObserver = stallObserver;
    }

    @Nullable
    public AdContext getContext() {
        return context;
    }

    // a beacon to the ad's beacon URL, carrying its type and the movie position
    @NonNull
    public Beacon createBeacon(@NonNull BeaconType type, int position) {
        String url = context.ad.beaconUrl + "?type=" + type.name() + "&position=" + position;
        return new Beacon(type, position, url);
    }

    public void sendBeacon(@NonNull Beacon beacon) {
        // Only the URL is passed on. The request runs on the scheduler's executor, and its failure
        // goes to the error reporter, not back to this caller.
        scheduler.schedule(beacon.url);
    }
}
