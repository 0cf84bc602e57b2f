/*
 * Creates HttpURLConnections with fixed connect and read timeouts. It also offers get, a blocking
 * whole-body GET that returns every handled outcome as a Result instead of throwing. ClientRequest
 * uses open directly for streamed range reads, while tracking and background tasks use get.
 */
package com.elvovia.ad.internal.http.connection;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.util.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// opens the library's HTTP connections
public class ConnectionManager {
    /**
     * In milliseconds. HttpURLConnection reads 0 as no timeout.
     */
    public final int connectTimeoutMs;
    public final int readTimeoutMs;

    public ConnectionManager(int connectTimeoutMs, int readTimeoutMs) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    @NonNull
    public HttpURLConnection open(@NonNull String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeoutMs);
        // openConnection does not connect yet, so the caller can still set headers such as Range
        // before the request is sent.
        connection.setReadTimeout(readTimeoutMs);
        return connection;
    }

    // GETs the url: its body, or an error with the given code
    @NonNull
    public Result<byte[]> get(@NonNull String url, @NonNull AdErrorCode errorCode) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            // getResponseCode sends the request and waits for the status.
            int status = connection.getResponseCode();
            // Integer division keeps only the 2xx family: 200 and 204 pass, while 301 gives 3 and
            // 404 gives 4. Both of those become errors without the body being read.
            if (status / 100 != 2) {
                return Result.ofError(new AdError(errorCode, "status " + status + ": " + url));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Reads until -1; the whole body is held in memory.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return Result.ofValue(body.toByteArray());
        } catch (IOException e) {
            // An I/O failure keeps the caller's error code, with the URL as detail and the
            // exception attached.
            return Result.ofError(new AdError(errorCode, url, e, null));
        } finally {
            if (connection != null) {
                // Disconnects on every return path, the early non-2xx return included.
                connection.disconnect();
            }
        }
    }
}
