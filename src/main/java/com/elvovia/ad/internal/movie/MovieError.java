/*
 * Pairs an AdError with the MoviePlayer it came from, so whoever handles the error knows which
 * player failed.
 */
package com.elvovia.ad.internal.movie;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.AdError;

// an error of a movie player
public class MovieError {
    @NonNull public final MoviePlayer player;
    @NonNull public final AdError error;

    public MovieError(@NonNull MoviePlayer player, @NonNull AdError error) {
        this.player = player;
        this.error = error;
    }
}
