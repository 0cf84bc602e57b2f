/*
 * Fetches an ad's movie over HTTP on a new thread, as a byte range when asked, and reports each
 * step to a ClientListener. start stores the range and launches run. run opens the connection,
 * sends a Range header if needed, and passes the status through readResponse to the matching
 * listener call. It then streams the body in chunks through onData. cancel may come from another
 * thread: it sets the flag and disconnects the connection, which makes a blocked read fail, and
 * run then reports onRequestCancelled instead of an error.
 */
package com.elvovia.ad.internal.http.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.ad.AdSpec;
import com.elvovia.ad.internal.http.connection.ConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// GETs an ad's movie, or a range of it, on a thread of its own
public class ClientRequest implements Runnable {
    /**
     * Matches a 206 Content-Range such as "bytes 0-99/300000", which gives first 0, last 99 and
     * total 300000.
     */
    public static final Pattern CONTENT_RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");
    public static final Pattern UNSATISFIED_RANGE = Pattern.compile("bytes \\*/(\\d+)");

    @NonNull public final AdSpec ad;
    @NonNull public final ClientListener listener;
    @NonNull public final ConnectionManager connectionManager;
    /**
     * Set by start before the thread starts; Thread.start makes the value visible to run.
     */
    public int from;
    // 0 means to the end
    public int length;
    /**
     * Volatile because cancel writes it from another thread while run reads it between reads.
     */
    public volatile boolean cancelled;
    /**
     * Stays null until run has set up the connection. A cancel before then only sets the flag,
     * which run checks before reading.
     */
    @Nullable public volatile HttpURLConnection connection;

    public ClientRequest(@NonNull AdSpec ad, @NonNull ClientListener listener, @NonNull ConnectionManager connectionManager) {
        this.ad = ad;
        this.listener = listener;
        this.connectionManager = connectionManager;
    }

    /**
     * Returns at once; every listener call comes from the new thread named ClientRequest.
     */
    public void start(int from, int length) {
        this.from = from;
        this.length = length;
        new Thread(this, "ClientRequest").start();
    }

    public void cancel() {
        // The flag is set before disconnecting, so the failure the disconnect causes in run is
        // taken as a cancellation, not reported as an error.
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    @Override
    public void run() {
        HttpURLConnection c = null;
        try {
            c = connectionManager.open(ad.movieUrl);
            // A request from 0 to the end sends no header, and the server is expected to answer
            // 200 with the whole movie.
            if (from > 0 || length > 0) {
                // Example: from 1000 with length 500 sends "bytes=1000-1499"; from 1000 with
                // length 0 sends "bytes=1000-", which means to the end.
                c.setRequestProperty("Range", "bytes=" + from + "-" + (length > 0 ? Integer.toString(from + length - 1) : ""));
            }
            // Published only after the headers are set, so a cancel before this point finds no
            // connection and relies on the flag check that follows.
            connection = c;
            if (!cancelled) {
                readResponse(c);
            }
        } catch (IOException | RuntimeException e) {
            // After a cancel, a failure is expected because the disconnect breaks the read, so it
            // falls through to onRequestCancelled. Otherwise the error ends the request with no
            // complete call.
            if (!cancelled) {
                listener.onRequestError(new AdError(AdErrorCode.HTTP_CLIENT_REQUEST_IO_EXCEPTION, ad.movieUrl, e, null));
                return;
            }
        } finally {
            // Disconnects on every path, even when cancel has already disconnected.
            if (c != null) {
                c.disconnect();
            }
        }
        // Reached after a full read, after a 416 or another status has been handled, or after an
        // exception during a cancel. So a 416 or a status error is also followed by
        // onRequestComplete.
        if (cancelled) {
            listener.onRequestCancelled();
        } else {
            listener.onRequestComplete();
        }
    }

    private void readResponse(HttpURLConnection c) throws IOException {
        int status = c.getResponseCode();
        String contentRange = c.getHeaderField("Content-Range");
        // A 206 whose Content-Range cannot be parsed throws an IOException, which run reports as a
        // request error.
        if (status == HttpURLConnection.HTTP_PARTIAL) {
            Matcher m = contentRange == null ? null : CONTENT_RANGE.matcher(contentRange);
            if (m == null || !m.matches()) {
                throw new IOException("Content-Range: " + contentRange);
            }
            // Integer.parseInt throws for values above Integer.MAX_VALUE. run catches that as a
            // RuntimeException and reports it as a request error.
            listener.onContentRange(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        } else if (status == HttpURLConnection.HTTP_OK) {
            // 200 means the body is the whole movie from byte 0, whatever range was asked for.
            listener.onFullContent();
        } else if (status == 416) {
            // 416 means the requested start lies past the end. Only the total length is reported,
            // and no body is read.
            Matcher m = contentRange == null ? null : UNSATISFIED_RANGE.matcher(contentRange);
            if (m == null || !m.matches()) {
                throw new IOException("Content-Range: " + contentRange);
            }
            listener.onContentLength(Integer.parseInt(m.group(1)));
            return;
        } else {
            // Any other status, 404 for example, goes to onResponseError, and the body is not
            // read.
            listener.onResponseError(new AdError(AdErrorCode.HTTP_CLIENT_RESPONSE_STATUS_ERROR, "status " + status + ": " + ad.movieUrl));
            return;
        }
        try (InputStream in = c.getInputStream()) {
            // Each chunk is copied to a new array of exactly n bytes, so the listener can keep it
            // while the buffer is reused.
            byte[] buffer = new byte[16384];
            // The flag is checked before each read, and the loop ends when read returns -1. A
            // cancel during a blocked read ends the loop through the disconnect.
            for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
                listener.onData(Arrays.copyOf(buffer, n), n);
            }
        }
    }
}
