package com.elvovia.ad.internal;

import androidx.annotation.NonNull;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.http.connection.ConnectionManager;

import java.io.IOException;
import java.net.HttpURLConnection;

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
        HttpURLConnection connection = null;
        try {
            connection = httpClient.open(url);
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                errorReporter.report(new AdError(AdErrorCode.TRACKING_REQUEST_FAILED, "status " + status + ": " + url).toErrorInfo());
            }
        } catch (IOException e) {
            errorReporter.report(new AdError(AdErrorCode.TRACKING_REQUEST_FAILED, url, e, null).toErrorInfo());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
