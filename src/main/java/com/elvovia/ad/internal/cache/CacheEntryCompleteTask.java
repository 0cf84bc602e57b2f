/*
 * Saves the entry's completion marker, then tells the listener the entry is released. The marker
 * is saved first, so a listener that checks isComplete on release can find it.
 */
package com.elvovia.ad.internal.cache;

import androidx.annotation.NonNull;

// runs on the entry's handler, after its last writes
public class CacheEntryCompleteTask implements Runnable {
    @NonNull public final CacheEntry entry;
    @NonNull public final CacheEntry.Listener listener;

    public CacheEntryCompleteTask(@NonNull CacheEntry entry, @NonNull CacheEntry.Listener listener) {
        this.entry = entry;
        this.listener = listener;
    }

    @Override
    public void run() {
        entry.markComplete();
        listener.onReleased();
    }
}
