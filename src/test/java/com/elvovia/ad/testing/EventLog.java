/*
 * Keeps each listener callback as a string in arrival order, and each AdError also in its own
 * list. reported() reads the ErrorReporter log for tests that check what was reported.
 */
package com.elvovia.ad.testing;

import com.elvovia.ad.AdEventListener;
import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.AdError;

import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// the app's event listener in tests: records each event
public class EventLog implements AdEventListener {
    /**
     * Copy-on-write lists let callbacks on other threads append while the test thread reads.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final List<AdError> errors = new CopyOnWriteArrayList<>();

    public void onMovieReady() { events.add("ready"); }

    public void onMovieError() { events.add("movieError"); }

    public void onError(AdError error) {
        events.add("error " + error.code);
        errors.add(error);
    }

    public void onStalled() { events.add("stalled"); }

    public void onRecovered() { events.add("recovered"); }

    // what the ErrorReporter logged
    public static String reported() {
        // The whole log list comes back as one string, so callers match codes by substring.
        return ShadowLog.getLogsForTag(ErrorReporter.TAG).toString();
    }
}
