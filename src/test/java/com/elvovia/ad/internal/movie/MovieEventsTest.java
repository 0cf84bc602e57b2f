package com.elvovia.ad.internal.movie;

import static com.elvovia.ad.testing.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.elvovia.ad.AdController;
import com.elvovia.ad.CreativeType;
import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.MovieListenerAdapter;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.AdEventDispatcher;
import com.elvovia.ad.internal.Scheduler;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdSpec;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.http.connection.ConnectionManager;
import com.elvovia.ad.internal.movie.partialcache.VideoStreamState;
import com.elvovia.ad.internal.movie.partialcache.video.SampleQueue;
import com.elvovia.ad.internal.omid.OmidImpressionTracker;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.storage.FileStorage;
import com.elvovia.ad.testing.EventLog;
import com.elvovia.ad.testing.TestServer;
import com.iab.omid.library.linecorp1.adsession.media.MediaEvents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class MovieEventsTest {
    private TestServer server;
    private Scheduler scheduler;
    private final EventLog app = new EventLog();
    private final List<String> events = app.events;
    private int stalls;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        AdStorage storage = new AdStorage(new FileStorage(RuntimeEnvironment.getApplication().getFilesDir(), new ErrorReporter()));
        scheduler = new Scheduler(Executors.newSingleThreadExecutor(), new ConnectionManager(5000, 5000), storage, new ErrorReporter());
    }

    @After
    public void tearDown() {
        server.close();
    }

    private MoviePlayer player(AdContext context) {
        AdController controller = new AdController(context, scheduler,
                new AdEventDispatcher(new Handler(Looper.getMainLooper()), app), () -> stalls++);
        VideoStreamState stream = new VideoStreamState(new SampleQueue(), false, 0);
        stream.position = 2_500_000;
        return new MoviePlayer(RuntimeEnvironment.getApplication(), new MovieListenerAdapter(controller), stream);
    }

    private AdContext context(Object mediaEvents) {
        Ad ad = new Ad(CreativeType.MOVIE, new AdSpec("c", server.url("/movie.mp4")), null, server.url("/beacon"));
        return new AdContext(ad, new OmidImpressionTracker(null, null, mediaEvents, null, new ErrorReporter(), null));
    }

    private static String reported() {
        return ShadowLog.getLogsForTag(ErrorReporter.TAG).toString();
    }

    @Test
    public void readyAndErrorsReachTheApp() {
        MoviePlayer player = player(context(null));
        new MovieReadyTask(player).run();
        new ErrorTask(player).run();
        new SourceDispatchTask(new MovieError(player, new AdError(AdErrorCode.VIDEO_PLAYER_ERROR_MEDIA_CODEC_CREATE_FAILED))).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ready", "movieError", "error VIDEO_PLAYER_ERROR_MEDIA_CODEC_CREATE_FAILED"), events);
        assertTrue(reported().contains("VIDEO_PLAYER_ERROR_MEDIA_CODEC_CREATE_FAILED"));
    }

    @Test
    public void stallReachesObserverBeaconAppAndOmid() throws Exception {
        MediaEvents mediaEvents = MediaEvents.createMediaEvents(null);
        new StalledTask(player(context(mediaEvents))).run();
        assertEquals(1, stalls);
        assertEquals(Collections.singletonList("bufferStart"), mediaEvents.events);
        waitFor(() -> !server.requests.isEmpty());
        assertEquals(Collections.singletonList("/beacon?type=STALLED&position=2500"), server.requests);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("stalled"), events);

        // with no ad context, only the stall observer is told
        new StalledTask(player(null)).run();
        assertEquals(2, stalls);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        assertEquals(1, events.size() * server.requests.size());
        // a failing OMID call is reported
        new StalledTask(player(context("not media events"))).run();
        assertTrue(reported().contains("OMID_METHOD_INVOCATION_EXCEPTION"));
    }

    @Test
    public void recoveryReachesBeaconAppAndOmid() throws Exception {
        MediaEvents mediaEvents = MediaEvents.createMediaEvents(null);
        new RecoveredTask(player(context(mediaEvents))).run();
        assertEquals(Collections.singletonList("bufferFinish"), mediaEvents.events);
        waitFor(() -> !server.requests.isEmpty());
        assertEquals(Collections.singletonList("/beacon?type=RECOVERED&position=2500"), server.requests);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("recovered"), events);
        assertEquals(0, stalls);
    }
}
