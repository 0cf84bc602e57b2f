/*
 * Checks the OMID wiring against a local TestServer and the Omid classes on the test classpath. A
 * media config makes OmidVerificationManager fetch the script into AdStorage and activate, and
 * later configs fetch nothing more. A failed activation leaves ERROR and is logged.
 * Verification-not-executed reasons go only to resources marked not executed. The last two tests
 * call OmidApi's reflective wrappers directly and check which AdErrorCode each kind of failure
 * yields.
 */
package com.elvovia.ad.internal.omid;

import static com.elvovia.ad.testing.EventLog.reported;
import static com.elvovia.ad.testing.TestServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.*;
import com.elvovia.ad.internal.ad.third_party.*;
import com.elvovia.ad.internal.cache.CacheEvent;
import com.elvovia.ad.internal.exception.OmidException;
import com.elvovia.ad.internal.media_config.*;
import com.elvovia.ad.internal.storage.AdStorage;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.testing.TestServer;
import com.iab.omid.library.linecorp1.Omid;
import com.iab.omid.library.linecorp1.adsession.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OmidTest {
    private TestServer server;
    private AdStorage storage;
    private Scheduler scheduler;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // The managers below share the scheduler's storage and error reporter, so what a manager
        // downloads can be read back from that storage.
        scheduler = TestServer.scheduler();
        storage = scheduler.storage;
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Hands the manager a config as if the cache had delivered it, then runs whatever is queued on
     * the main looper before the caller asserts.
     */
    private static void load(OmidVerificationManager manager, MediaConfigResponse response) {
        manager.onMediaConfigLoaded(new CacheEvent(null, response));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MediaConfigResponse config(MediaConfig mediaConfig) {
        return new MediaConfigResponse(new MediaConfigSettings(mediaConfig));
    }

    @Test
    public void mediaConfigDownloadsTheScriptOnceAndActivatesOmid() throws Exception {
        byte[] script = "var omid = 1;".getBytes();
        server.files.put("/omid.js", script);
        OmidVerificationManager manager = new OmidVerificationManager(
                RuntimeEnvironment.getApplication(), storage, scheduler, scheduler.errorReporter);
        assertEquals(OmidState.INACTIVE, manager.omidState);

        MediaConfig mediaConfig = new MediaConfig(server.url("/omid.js"), true);
        load(manager, config(mediaConfig));
        // The scheduler sends on its own executor thread, so the test polls storage instead of
        // assuming the fetch ended inside load.
        waitFor(() -> storage.find(mediaConfig.url) != null);
        assertArrayEquals(script, storage.find(mediaConfig.url).data);
        assertEquals(OmidState.ACTIVE, manager.omidState);
        assertTrue(Omid.active);
        assertEquals("Linecorp1", ((Partner) manager.omidPartner).name);

        // Reloading the same URL, a response with no settings, and settings with no config must
        // neither fetch again nor replace the kept config. The sleep gives any stray request time
        // to reach the server before the requests are counted.
        load(manager, config(new MediaConfig(server.url("/omid.js"), true)));
        load(manager, new MediaConfigResponse(null));
        load(manager, config(null));
        Thread.sleep(100);
        assertEquals(1, server.requests.size());
        assertEquals(mediaConfig.url, manager.mediaConfig.url);
    }

    @Test
    public void failedActivationLeavesErrorAndIsReported() {
        // The script is stored up front and the test never waits on the server. With a null
        // context the manager must end in ERROR, and Omid.activate does throw on a null context.
        OmidVerificationManager manager = new OmidVerificationManager(null, storage, scheduler, scheduler.errorReporter);
        storage.store(server.url("/omid.js"), new byte[1]);
        load(manager, config(new MediaConfig(server.url("/omid.js"), true)));
        assertEquals(OmidState.ERROR, manager.omidState);
        assertTrue(reported().contains("OMID_METHOD_INVOCATION_EXCEPTION"));
    }

    @Test
    public void verificationNotExecutedIsReportedToEachNotExecutedResource() throws Exception {
        OmidVerificationManager manager = new OmidVerificationManager(
                RuntimeEnvironment.getApplication(), storage, scheduler, scheduler.errorReporter);
        // Only the second vendor's resource is not executed, so only it is contacted, with
        // [REASON] replaced by the error code: r=2 for VERIFICATION_NOT_SUPPORTED.
        VerificationParams params = new VerificationParams(Arrays.asList(
                new VerificationVendor(Collections.singletonList(
                        new VerificationResource(server.url("/executed?r=[REASON]"), VerificationStatus.verificationExecuted))),
                new VerificationVendor(Collections.singletonList(
                        new VerificationResource(server.url("/verify?r=[REASON]"), VerificationStatus.verificationNotExecuted)))));

        manager.reportVerificationNotExecuted(OmidVerificationManager.VerificationErrorCode.VERIFICATION_NOT_SUPPORTED,
                params, new AdError(AdErrorCode.OMID_METHOD_NOT_FOUND, "no script"));
        waitFor(() -> !server.requests.isEmpty());
        assertEquals(Collections.singletonList("/verify?r=2"), server.requests);
        assertTrue(reported().contains("OMID_METHOD_NOT_FOUND: no script"));
    }

    /**
     * Builds a video session with viewable impressions and native owners, taking each Result's
     * value unchecked, so a failure here would show up later in the calling test.
     */
    private static AdSession session() {
        Result<?> configuration = OmidApi.createSessionConfiguration(OmidApi.videoCreativeType,
                OmidApi.viewableImpressionType, OmidApi.nativeOwner, OmidApi.nativeOwner, false);
        return OmidApi.invokeOmid(OmidApi.createAdSessionMethod, AdSession.class, null, configuration.value, null).value;
    }

    @Test
    public void impressionReachesTheAdEventsAndAFailureIsReported() {
        AdSession session = session();
        AdEvents adEvents = OmidApi.invokeOmid(OmidApi.createAdEventsMethod, AdEvents.class, null, session).value;
        ErrorReporter errorReporter = new ErrorReporter();
        new OmidImpressionTracker(session, adEvents, null, null, errorReporter, null).reportImpression();
        assertEquals(Collections.singletonList("impressionOccurred"), adEvents.events);

        // A String cannot receive the ad-events call, so the report must fail and be logged as an
        // invocation exception rather than thrown.
        new OmidImpressionTracker(session, "not ad events", null, null, errorReporter, null).reportImpression();
        assertTrue(reported().contains("OMID_METHOD_INVOCATION_EXCEPTION"));
    }

    @Test
    public void wrappersReachTheSdkAndFailuresGiveTheirCodes() throws Exception {
        assertTrue(OmidApi.isAvailable);
        AdSession session = session();
        AdSessionConfiguration configuration = session.configuration;
        assertEquals("video", configuration.creativeType.toString());
        assertEquals("native", configuration.mediaEventsOwner.toString());
        View view = new View(RuntimeEnvironment.getApplication());
        assertTrue(OmidApi.addObstruction(session, view, OmidApi.closeAdObstruction, "close button").isSuccess);
        assertSame(view, session.obstructions.get(0));

        // Each failure has its own code: no method, no return type, the call throwing (activate
        // rejects a null context), and a name with no constant (Owner has only NONE and NATIVE).
        assertEquals(AdErrorCode.OMID_METHOD_NOT_FOUND, OmidApi.invokeOmid(null, void.class, null).error.code);
        assertEquals(AdErrorCode.OMID_RETURN_TYPE_CLASS_NOT_FOUND,
                OmidApi.invokeOmid(OmidApi.getVersionMethod, null, null).error.code);
        assertEquals(AdErrorCode.OMID_METHOD_INVOCATION_EXCEPTION,
                OmidApi.invokeOmid(OmidApi.activateMethod, void.class, null, (Context) null).error.code);
        try {
            OmidApi.findEnumConstant(OmidApi.ownerClass, "javascript");
            fail();
        } catch (OmidException e) {
            assertEquals(AdErrorCode.OMID_ENUM_UNKNOWN_VALUE, e.code);
        }
    }
}
