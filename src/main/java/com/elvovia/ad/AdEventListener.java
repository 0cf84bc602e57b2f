package com.elvovia.ad;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.AdError;

// the app's listener of an ad's events; the app hands it in
public interface AdEventListener {
    void onMovieReady();

    void onMovieError();

    void onError(@NonNull AdError error);

    void onStalled();

    void onRecovered();
}
