package com.elvovia.ad;

import android.util.Log;

import androidx.annotation.NonNull;

// reports the library's errors to the Android log
public class ErrorReporter {
    public static final String TAG = "ElvoviaAd";

    public void report(@NonNull String errorInfo) {
        Log.e(TAG, errorInfo);
    }

    public void log(@NonNull String message) {
        Log.w(TAG, message);
    }
}
