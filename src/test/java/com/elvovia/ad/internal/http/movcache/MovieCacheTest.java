/*
 * Drives MovieResourceCacheDownloadManager against a local TestServer under Robolectric. Each
 * prefetch posts a MovieCacheStartTask on the manager's handler, and the manager writes what it
 * fetches into the storage's cache entry. The listener appends one string per notice to cached.
 * The tests then read server.requests, where each request shows as its path plus any range, along
 * with pendingTasks and the entry's completeness. Queued handlers in server.next and a shut
 * server.gate force failing, slow or mismatched answers.
 */
package com.elvovia.ad.internal.http.movcache;

import static com.elvovia.ad.testing.TestServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.internal.Scheduler;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdSpec;
import com.elvovia.ad.internal.cache.*;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.http.MovieRequest;
import com.elvovia.ad.internal.http.RequestPriority;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.testing.TestServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MovieCacheTest {
    private TestServer server;
    private AdStorage storage;
    private MovieResourceCacheDownloadManager manager;
    // "creative:cachedBytes:complete" for each time a listener is told
    private final List<String> cached = new CopyOnWriteArrayList<>();
    /**
     * The list is copy-on-write so the test thread can poll it while another thread appends.
     */
    private final MovieCacheListener listener =
            (context, bytes, complete) -> cached.add(context.ad.spec.creativeId + ":" + bytes + ":" + complete);

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        Scheduler scheduler = TestServer.scheduler();
        storage = scheduler.storage;
        manager = new MovieResourceCacheDownloadManager(storage, scheduler.httpClient);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Seeding Random with the size gives the same bytes on every run; the returned array is what a
     * complete entry must hold.
     */
    private byte[] serve(String path, int size) {
        byte[] movie = new byte[size];
        new Random(size).nextBytes(movie);
        server.files.put(path, movie);
        return movie;
    }

    private Ad ad(String path, CreativeType type, Ad.StreamingConfig streaming) {
        return new Ad(type, new AdSpec(path, server.url(path)), streaming, server.url("/beacon"));
    }

    /**
     * Only posts the start task, so the entry is returned before any download runs; callers then
     * wait on it or idle the handler.
     */
    private CacheEntry prefetch(Ad ad) {
        manager.handler.post(new MovieCacheStartTask(manager, new AdContext(ad, null), listener));
        return storage.getCacheEntry(ad.spec);
    }

    /**
     * Polls until the entry is complete, then loads the file under the entry's name and compares
     * it byte for byte with what was served.
     */
    private void assertCachedWhole(CacheEntry entry, byte[] movie) throws InterruptedException {
        waitFor(entry::isComplete);
        assertArrayEquals(movie, storage.fileStorage.load(entry.name).value.data);
    }

    private void idleManager() {
        shadowOf(manager.handler.getLooper()).idle();
    }

    /**
     * A movie ad without streaming takes one request with no range and one notice of all 100000
     * bytes, complete.
     */
    @Test
    public void prefetchCachesAMovieAdsWholeMovie() throws Exception {
        byte[] movie = serve("/movie.mp4", 100_000);
        assertCachedWhole(prefetch(ad("/movie.mp4", CreativeType.MOVIE, null)), movie);
        assertEquals(Arrays.asList("/movie.mp4:100000:true"), cached);
        assertEquals(Arrays.asList("/movie.mp4"), server.requests);

        // After idling, the count is still one, so the image ad started no download.
        prefetch(ad("/image.png", CreativeType.IMAGE, null));
        idleManager();
        assertEquals(1, server.requests.size());
    }

    @Test
    public void streamingAdCachesEnoughInRequestsOfTheCacheLimitThenResumesForTheWholeMovie() throws Exception {
        byte[] movie = serve("/stream.mp4", 50_000);
        manager.onCacheConfigChanged(new CacheEvent(new CacheConfig(10_000), null));
        // With a cache limit of 10000, the 25000 needed is not reached at 10000 or 20000 but is at
        // 30000. So three range requests run, and the listener hears 30000 and false.
        CacheEntry entry = prefetch(ad("/stream.mp4", CreativeType.MOVIE, new Ad.StreamingConfig(25_000)));
        waitFor(() -> cached.size() == 1);
        assertEquals("/stream.mp4:30000:false", cached.get(0));
        assertEquals(Arrays.asList("/stream.mp4 bytes=0-9999", "/stream.mp4 bytes=10000-19999",
                "/stream.mp4 bytes=20000-29999"), server.requests);
        assertFalse(entry.isComplete());

        // a need for the whole creative resumes from the cached size
        prefetch(ad("/stream.mp4", CreativeType.MOVIE, null));
        // The same spec finds the same entry, so the whole-creative prefetch resumes with an open
        // range from 30000 and fetches the last 20000 bytes in a fourth request.
        assertCachedWhole(entry, movie);
        assertEquals("/stream.mp4 bytes=30000-", server.requests.get(3));
        assertEquals(4, server.requests.size());
    }

    /**
     * Queues the request and runs the retry pass back to back in one task on the manager's
     * handler.
     */
    private void requestDownload(MovieRequest request) {
        manager.handler.post(() -> {
            MovieResourceCacheDownloadManager.requestDownload(manager, request);
            MovieResourceCacheDownloadManager.retryFailedTasks(manager);
        });
    }

    @Test
    public void playingRequestDownloadsItsMovieAndTakesASlotFromDefaultTasks() throws Exception {
        byte[] slow1 = serve("/slow1.mp4", 30_000);
        byte[] slow2 = serve("/slow2.mp4", 30_000);
        byte[] playing = serve("/playing.mp4", 30_000);
        // This request differs from the later playing one only in its inactive flag; like the
        // image ad's request, it must leave no pending task.
        MovieRequest inactive = new MovieRequest(ad("/playing.mp4", CreativeType.MOVIE, null), RequestPriority.PLAYING);
        inactive.active = false;
        requestDownload(inactive);
        requestDownload(new MovieRequest(ad("/image.png", CreativeType.IMAGE, null), RequestPriority.PLAYING));
        idleManager();
        assertTrue(manager.pendingTasks.isEmpty());

        // With the gate shut, the slow downloads stay unfinished while the playing request is
        // served, as checked once the playing movie is cached.
        server.gate = new CountDownLatch(1);
        CacheEntry entry1 = prefetch(ad("/slow1.mp4", CreativeType.MOVIE, null));
        CacheEntry entry2 = prefetch(ad("/slow2.mp4", CreativeType.MOVIE, null));
        waitFor(() -> server.requests.size() == 2);
        Ad playingAd = ad("/playing.mp4", CreativeType.MOVIE, null);
        requestDownload(new MovieRequest(playingAd, RequestPriority.PLAYING));
        assertCachedWhole(storage.getCacheEntry(playingAd.spec), playing);
        assertFalse(entry1.isComplete() || entry2.isComplete());

        server.gate.countDown();
        assertCachedWhole(entry1, slow1);
        assertCachedWhole(entry2, slow2);
        // Three or more requests for the slow paths means at least one slow path was requested
        // more than once.
        assertTrue(server.requests.stream().filter(r -> r.startsWith("/slow")).count() >= 3);
    }

    /**
     * A single queued 500 fails the first attempt, so the task stays pending as failed and the
     * entry stays incomplete until the clock moves.
     */
    @Test
    public void failedTaskIsRetriedAfterTheBackOff() throws Exception {
        byte[] movie = serve("/movie.mp4", 20_000);
        server.next.add(exchange -> TestServer.respond(exchange, 500, null, new byte[0], 0, 0));
        CacheEntry entry = prefetch(ad("/movie.mp4", CreativeType.MOVIE, null));
        waitFor(() -> !manager.pendingTasks.isEmpty() && manager.pendingTasks.get(0).isFailed());
        idleManager();
        assertFalse(entry.isComplete());

        // Moving the shadow clock 15 seconds makes the retry due; it caches the whole movie in a
        // second request.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        assertCachedWhole(entry, movie);
        assertEquals(2, server.requests.size());
    }

    /**
     * The writer cannot open, which fails the task even though the server has already sent 1000
     * bytes. Once the directory is back and the gate opens, retries must leave a file equal to the
     * whole served movie.
     */
    @Test
    public void writerThatCannotOpenStopsTheRequestAndTheRetryCachesFromTheStart() throws Exception {
        byte[] movie = serve("/movie.mp4", 100_000);
        // the first answer sends 1000 bytes, then the rest once the gate opens
        server.gate = new CountDownLatch(1);
        server.next.add(exchange -> {
            exchange.sendResponseHeaders(200, movie.length);
            OutputStream out = exchange.getResponseBody();
            out.write(movie, 0, 1000);
            out.flush();
            try {
                server.gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            out.write(movie, 1000, movie.length - 1000);
            out.close();
        });
        // with no data dir the cache entry's writer cannot open
        assertTrue(storage.fileStorage.dataDir.delete());
        CacheEntry entry = prefetch(ad("/movie.mp4", CreativeType.MOVIE, null));
        waitFor(() -> !manager.pendingTasks.isEmpty() && manager.pendingTasks.get(0).isFailed());
        // A totalSize of 0 shows that none of the 1000 bytes already sent was counted.
        assertEquals(0, manager.pendingTasks.get(0).totalSize);
        assertTrue(storage.fileStorage.dataDir.mkdirs());
        server.gate.countDown();
        // the cancelled request's end may put the retry off by another back-off
        waitFor(() -> {
            // Each poll moves the clock another 15 seconds, so the retry falls due however many
            // back-offs stack up.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
            return entry.isComplete();
        });
        assertCachedWhole(entry, movie);
    }

    /**
     * With nothing cached, a 416 reporting a total of 1000 and a 206 starting at byte 500 both
     * disagree with the cache. Each task fails, and both sizes stay 0.
     */
    @Test
    public void rangeAnswersThatDoNotFitTheCacheFailTheTask() throws Exception {
        serve("/a.mp4", 1000);
        serve("/b.mp4", 1000);
        // a 416 whose total is more than the cached size, and a 206 that starts past it
        server.next.add(exchange -> TestServer.respond(exchange, 416, "bytes */1000", new byte[0], 0, 0));
        server.next.add(exchange -> TestServer.respond(exchange, 206, "bytes 500-999/1000", new byte[500], 0, 500));
        // Which path meets which queued answer does not matter, since both must fail.
        prefetch(ad("/a.mp4", CreativeType.MOVIE, null));
        prefetch(ad("/b.mp4", CreativeType.MOVIE, null));
        waitFor(() -> manager.pendingTasks.size() == 2
                && manager.pendingTasks.get(0).isFailed() && manager.pendingTasks.get(1).isFailed());
        idleManager();
        assertEquals(0, manager.pendingTasks.get(0).totalSize + manager.pendingTasks.get(1).totalSize);
    }
}
