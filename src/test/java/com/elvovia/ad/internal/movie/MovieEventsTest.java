/*
 * Runs the movie player's event tasks directly and checks where each event lands. These are the
 * app's EventLog through an AdController whose dispatcher posts to the main looper, the stall
 * counter handed to the controller, beacons at the test server and OMID media events. The main
 * looper is idled before app events are read, since they arrive there.
 */
package com.elvovia.ad.internal.movie;

import static com.elvovia.ad.testing.EventLog.reported;
import static com.elvovia.ad.testing.TestServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.elvovia.ad.*;
import com.elvovia.ad.internal.*;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdSpec;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.movie.partialcache.VideoStreamState;
import com.elvovia.ad.internal.movie.partialcache.video.SampleQueue;
import com.elvovia.ad.internal.omid.OmidImpressionTracker;
import com.elvovia.ad.testing.EventLog;
import com.elvovia.ad.testing.TestServer;
import com.iab.omid.library.linecorp1.adsession.media.MediaEvents;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MovieEventsTest {
    private TestServer server;
    private Scheduler scheduler;
    private final EventLog app = new EventLog();
    private final List<String> events = app.events;
    /**
     * Incremented by the stall observer given to each AdController.
     */
    private int stalls;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        scheduler = TestServer.scheduler();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private MoviePlayer player(AdContext context) {
        AdController controller = new AdController(context, scheduler,
                new AdEventDispatcher(new Handler(Looper.getMainLooper()), app), () -> stalls++);
        VideoStreamState stream = new VideoStreamState(new SampleQueue(), false, 0);
        // 2500000 microseconds is what the beacons below report as position=2500, in milliseconds.
        stream.position = 2_500_000;
        return new MoviePlayer(RuntimeEnvironment.getApplication(), new MovieListenerAdapter(controller), stream);
    }

    /**
     * The object passed as media events goes to the OMID tracker; the last stall check passes a
     * string to make the OMID call fail.
     */
    private AdContext context(Object mediaEvents) {
        Ad ad = new Ad(CreativeType.MOVIE, new AdSpec("c", server.url("/movie.mp4")), null, server.url("/beacon"));
        return new AdContext(ad, new OmidImpressionTracker(null, null, mediaEvents, null, new ErrorReporter(), null));
    }

    /**
     * Ready, movie error and a dispatched MovieError reach the app in that order once the main
     * looper runs, and the error code is also reported to the log.
     */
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
        // One stall counts once and sends a bufferStart media event right away, then a STALLED
        // beacon and a stalled event to the app.
        MediaEvents mediaEvents = MediaEvents.createMediaEvents(null);
        new StalledTask(player(context(mediaEvents))).run();
        assertEquals(1, stalls);
        assertEquals(Collections.singletonList("bufferStart"), mediaEvents.events);
        // The beacon arrives on another thread, so the test polls for it.
        waitFor(() -> !server.requests.isEmpty());
        assertEquals(Collections.singletonList("/beacon?type=STALLED&position=2500"), server.requests);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("stalled"), events);

        // with no ad context, only the stall observer is told
        new StalledTask(player(null)).run();
        // The counter still rises without a context; the sleep gives any beacon time to arrive, so
        // the unchanged counts show none was sent.
        assertEquals(2, stalls);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        assertEquals(1, events.size());
        assertEquals(1, server.requests.size());
        // a failing OMID call is reported
        new StalledTask(player(context("not media events"))).run();
        assertTrue(reported().contains("OMID_METHOD_INVOCATION_EXCEPTION"));
    }

    /**
     * Recovery follows the stall path with bufferFinish, a RECOVERED beacon and a recovered event,
     * and leaves the stall counter at 0.
     */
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
