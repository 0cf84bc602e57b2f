package com.elvovia.ad.internal.bgtask;

import androidx.annotation.NonNull;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.http.connection.ConnectionManager;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.util.VoidResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

// downloads a URL and keeps it in the storage
public class BackgroundTask implements Runnable {
    @NonNull public final String url;
    @NonNull public final ConnectionManager httpClient;
    @NonNull public final AdStorage storage;
    @NonNull public final ErrorReporter errorReporter;

    public BackgroundTask(
            @NonNull String url,
            @NonNull ConnectionManager httpClient,
            @NonNull AdStorage storage,
            @NonNull ErrorReporter errorReporter) {
        this.url = url;
        this.httpClient = httpClient;
        this.storage = storage;
        this.errorReporter = errorReporter;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = httpClient.open(url);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                errorReporter.report(new AdError(AdErrorCode.BACKGROUND_TASK_DOWNLOAD_FAILED, "status " + status + ": " + url).toErrorInfo());
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            VoidResult result = storage.store(url, body.toByteArray());
            if (!result.isSuccess) {
                errorReporter.report(result.error.toErrorInfo());
            }
        } catch (IOException e) {
            errorReporter.report(new AdError(AdErrorCode.BACKGROUND_TASK_DOWNLOAD_FAILED, url, e, null).toErrorInfo());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
