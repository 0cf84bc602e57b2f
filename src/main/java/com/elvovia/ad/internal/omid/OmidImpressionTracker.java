/*
 * Holds one ad's OM SDK session, ad events and media events objects, together with its
 * verification parameters, an error reporter and a listener, and reports impressions through
 * OmidApi's reflective call, sending any failure to the error reporter instead of throwing.
 */
package com.elvovia.ad.internal.omid;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.ad.third_party.VerificationParams;
import com.elvovia.ad.internal.util.Result;

public class OmidImpressionTracker {

    /**
     * Typed as Object because the SDK classes are only resolved by reflection in OmidApi.
     */
    public final Object adSession;
    public final Object adEvents;
    public final Object mediaEvents;

    public final VerificationParams verificationParams;

    public final ErrorReporter errorReporter;

    public interface SessionStateListener {
    }

    public final SessionStateListener listener;

    public OmidImpressionTracker(
            Object adSession,
            Object adEvents,
            Object mediaEvents,
            VerificationParams verificationParams,
            ErrorReporter errorReporter,
            SessionStateListener listener) {
        this.adSession = adSession;
        this.adEvents = adEvents;
        this.mediaEvents = mediaEvents;
        this.verificationParams = verificationParams;
        this.errorReporter = errorReporter;
        this.listener = listener;
    }

    public final void reportImpression() {
        // Records the impression on the ad events object.
        Result<Void> impressionOccurredResult = OmidApi.invokeOmid(
            OmidApi.impressionOccurredMethod, void.class, adEvents);
        // Fails when the SDK is unavailable, since the method handle is then null, or when the SDK
        // call itself throws; either way only an error report is made and no exception leaves this
        // method.
        if (!impressionOccurredResult.isSuccess) {
            errorReporter.report(impressionOccurredResult.error.toErrorInfo());
        }
    }
}
