/*
 * GETs the URL once through the connection manager and throws the body away. Any failure, a
 * non-2xx status included, is only written to the error reporter, with no retry.
 */
package com.elvovia.ad.internal;

import androidx.annotation.NonNull;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.http.connection.ConnectionManager;
import com.elvovia.ad.internal.util.Result;

// sends one tracking request (a beacon or a verification report)
public class TrackingTask implements Runnable {
    @NonNull public final String url;
    @NonNull public final ConnectionManager httpClient;
    @NonNull public final ErrorReporter errorReporter;

    public TrackingTask(@NonNull String url, @NonNull ConnectionManager httpClient, @NonNull ErrorReporter errorReporter) {
        this.url = url;
        this.httpClient = httpClient;
        this.errorReporter = errorReporter;
    }

    @Override
    public void run() {
        // The error code marks a failure as a tracking failure in the report.
        Result<byte[]> result = httpClient.get(url, AdErrorCode.TRACKING_REQUEST_FAILED);
        if (!result.isSuccess) {
            errorReporter.report(result.error.toErrorInfo());
        }
    }
}
