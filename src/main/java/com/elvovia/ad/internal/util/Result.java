/*
 * Holds either a value or the AdError that replaced it, built only through the two factories, so
 * isSuccess tells which of the two fields was set.
 */
package com.elvovia.ad.internal.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdError;

// a value, or the error that took its place
public class Result<T> {
    public final boolean isSuccess;
    @Nullable public final T value;
    @Nullable public final AdError error;

    private Result(boolean isSuccess, @Nullable T value, @Nullable AdError error) {
        this.isSuccess = isSuccess;
        this.value = value;
        this.error = error;
    }

    @NonNull
    public static <T> Result<T> ofValue(@Nullable T value) {
        return new Result<>(true, value, null);
    }

    @NonNull
    public static <T> Result<T> ofError(@NonNull AdError error) {
        return new Result<>(false, null, error);
    }
}
