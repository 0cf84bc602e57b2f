package com.elvovia.ad.internal;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.elvovia.ad.AdEventListener;

// tells the app's event listener of an ad's events, on its handler
public class AdEventDispatcher {
    @NonNull public final Handler handler;
    @NonNull public final AdEventListener listener;

    public AdEventDispatcher(@NonNull Handler handler, @NonNull AdEventListener listener) {
        this.handler = handler;
        this.listener = listener;
    }
}
