/*
 * Runs a real HTTP server on a free local port so network code is tested over sockets. handle logs
 * each request first. It then may hold the request at the gate, hand it to a queued override, or
 * serve the file by path, partly when a Range header matches. Tests fill files and next before the
 * client sends, read requests afterward, and must close the server.
 */
package com.elvovia.ad.testing;

import static org.junit.Assert.assertTrue;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.Scheduler;
import com.elvovia.ad.internal.http.connection.ConnectionManager;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.storage.FileStorage;
import com.sun.net.httpserver.*;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// An HTTP server on 127.0.0.1 for tests: serves its files whole or by Range, records each request
public class TestServer implements HttpHandler, AutoCloseable {
    /**
     * The start is required and the end optional. A suffix range such as bytes=-5 does not match
     * and gets the whole file.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    public final HttpServer server;
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    // "path" or "path bytes=a-b", in order
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    // answers the next requests instead of the files
    public final Queue<HttpHandler> next = new ConcurrentLinkedQueue<>();
    // requests for paths starting with "/slow" wait until it opens
    public volatile CountDownLatch gate = new CountDownLatch(0);

    public TestServer() throws IOException {
        // Port 0 lets the system choose a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        // A cached pool gives each request its own thread, so one held at the gate does not stall
        // the rest.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        String query = exchange.getRequestURI().getQuery();
        // The request is logged before the gate and any override, so held and overridden requests
        // are counted too.
        requests.add(path + (query == null ? "" : "?" + query) + (range == null ? "" : " " + range));
        try {
            if (path.startsWith("/slow")) {
                gate.await();
            }
            HttpHandler override = next.poll();
            if (override != null) {
                override.handle(exchange);
                return;
            }
            // An unknown path is answered 200 with an empty body.
            byte[] file = files.getOrDefault(path, new byte[0]);
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m == null || !m.matches()) {
                respond(exchange, 200, null, file, 0, file.length);
                return;
            }
            int first = Integer.parseInt(m.group(1));
            // For a 10-byte file, bytes=2- gives bytes 2 to 9. bytes=4-100 is cut to 4 to 9,
            // giving a 206 with bytes 4-9/10 and 6 bytes of body.
            int last = m.group(2).isEmpty() ? file.length - 1 : Math.min(file.length - 1, Integer.parseInt(m.group(2)));
            if (first >= file.length) {
                respond(exchange, 416, "bytes */" + file.length, file, 0, 0);
            } else {
                respond(exchange, 206, "bytes " + first + "-" + last + "/" + file.length, file, first, last + 1 - first);
            }
        } catch (InterruptedException | IOException e) {
            exchange.close();
        }
    }

    public static void respond(HttpExchange exchange, int status, String contentRange, byte[] data, int offset, int length)
            throws IOException {
        if (contentRange != null) {
            exchange.getResponseHeaders().set("Content-Range", contentRange);
        }
        // HttpServer reads -1 as no body, while 0 would mean a chunked body of any length.
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data, offset, length);
        }
    }

    @Override
    public void close() {
        // Opening the gate releases any handler still waiting there.
        gate.countDown();
        server.stop(0);
    }

    // a scheduler sending on its own thread, with a storage in the app's files dir
    public static Scheduler scheduler() {
        FileStorage files = new FileStorage(RuntimeEnvironment.getApplication().getFilesDir(), new ErrorReporter());
        return new Scheduler(Executors.newSingleThreadExecutor(), new ConnectionManager(5000, 5000),
                new AdStorage(files), new ErrorReporter());
    }

    // waits up to ten seconds for the condition
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms, and the final assert checks once more so a timeout fails the test.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
