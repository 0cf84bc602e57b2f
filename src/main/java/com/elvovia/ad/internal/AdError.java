/*
 * Describes a library error by code, optional detail text, optional exception and optional causing
 * error, and renders the whole chain as one text for the error reporter.
 */
package com.elvovia.ad.internal;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdError {
    @NonNull public final AdErrorCode code;
    @Nullable public final String detail;
    @Nullable public final Throwable exception;
    // the error that caused this one
    @Nullable public final AdError cause;

    public AdError(@NonNull AdErrorCode code) {
        this(code, null, null, null);
    }

    public AdError(@NonNull AdErrorCode code, @Nullable String detail) {
        this(code, detail, null, null);
    }

    public AdError(@NonNull AdErrorCode code, @Nullable Throwable exception) {
        this(code, null, exception, null);
    }

    public AdError(
            @NonNull AdErrorCode code,
            @Nullable String detail,
            @Nullable Throwable exception,
            @Nullable AdError cause) {
        this.code = code;
        this.detail = detail;
        this.exception = exception;
        this.cause = cause;
    }

    // the text ErrorReporter.report takes: code, detail, exception and cause
    @NonNull
    public String toErrorInfo() {
        // Example: HTTP_CLIENT_RESPONSE_STATUS_ERROR with detail "status 404: u" and no exception
        // or cause gives "HTTP_CLIENT_RESPONSE_STATUS_ERROR: status 404: u". A cause adds a new
        // line "caused by " followed by the cause's own text, recursively down the chain.
        StringBuilder sb = new StringBuilder(code.name());
        if (detail != null) {
            sb.append(": ").append(detail);
        }
        if (exception != null) {
            // Log.getStackTraceString gives the exception's full stack trace, nested causes
            // included.
            sb.append("\n").append(Log.getStackTraceString(exception));
        }
        if (cause != null) {
            sb.append("\ncaused by ").append(cause.toErrorInfo());
        }
        return sb.toString();
    }
}
