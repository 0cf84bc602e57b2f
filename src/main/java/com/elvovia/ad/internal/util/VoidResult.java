/*
 * Reports whether a call with no value succeeded: ofSuccess leaves error null, while ofError
 * stores the error passed in and sets isSuccess false.
 */
package com.elvovia.ad.internal.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdError;

// success, or the error of a call that returns no value
public class VoidResult {
    public final boolean isSuccess;
    @Nullable public final AdError error;

    private VoidResult(boolean isSuccess, @Nullable AdError error) {
        this.isSuccess = isSuccess;
        this.error = error;
    }

    @NonNull
    public static VoidResult ofSuccess() {
        return new VoidResult(true, null);
    }

    @NonNull
    public static VoidResult ofError(@NonNull AdError error) {
        return new VoidResult(false, error);
    }
}
