/*
 * Serves a 300,000-byte movie from a local test server, builds file-backed ad storage and a movie
 * download manager over it, and posts a start task for a movie ad onto the manager's handler. The
 * test waits for the callback's report, then polls until the cache entry is complete and prints
 * how many bytes the entry's file holds.
 */
package com.elvovia.ad.example;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdSpec;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.http.connection.ConnectionManager;
import com.elvovia.ad.internal.http.movcache.MovieCacheStartTask;
import com.elvovia.ad.internal.http.movcache.MovieResourceCacheDownloadManager;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.storage.FileStorage;
import com.elvovia.ad.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// The README's example: an app prefetches a movie ad's movie into the cache.
// Robolectric is the app's host; the movie is served from 127.0.0.1.
@RunWith(RobolectricTestRunner.class)
public class MovieCacheExample {

    @Test
    public void prefetchAMovie() throws Exception {
        try (TestServer server = new TestServer()) {
            server.files.put("/ad.mp4", new byte[300_000]);

            FileStorage files = new FileStorage(RuntimeEnvironment.getApplication().getFilesDir(), new ErrorReporter());
            AdStorage storage = new AdStorage(files);
            MovieResourceCacheDownloadManager manager =
                    new MovieResourceCacheDownloadManager(storage, new ConnectionManager(10_000, 10_000));
            // A null StreamingConfig makes isStreaming false, so the ad is treated as a movie to
            // be downloaded whole rather than up to a minimum.
            Ad ad = new Ad(CreativeType.MOVIE, new AdSpec("creative-1", server.url("/ad.mp4")), null, server.url("/beacon"));

            // Counted down once, by the callback that receives the context, the cached byte count
            // and the completeness flag.
            CountDownLatch told = new CountDownLatch(1);
            manager.handler.post(new MovieCacheStartTask(manager, new AdContext(ad, null), (context, bytes, complete) -> {
                System.out.println("cached " + bytes + " bytes of " + context.ad.spec.movieUrl + (complete ? ", complete" : ""));
                told.countDown();
            }));
            // The wait is capped at ten seconds. The test goes on either way, and the cache entry
            // check below is what waits for the movie to be fully saved.
            told.await(10, TimeUnit.SECONDS);
            // isComplete turns true only once the entry's marker file, its name plus ".complete",
            // exists.
            TestServer.waitFor(storage.getCacheEntry(ad.spec)::isComplete);
            System.out.println("cache entry " + storage.getCacheEntry(ad.spec).name + ": "
                    + files.length(storage.getCacheEntry(ad.spec).name).value + " bytes on disk");
        }
    }
}
