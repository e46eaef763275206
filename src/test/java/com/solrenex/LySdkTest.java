/*
 * Drives the game start, AdApi.init, video ads, banner closing and support checks under
 * Robolectric. Each test gets a fresh loopback verification server on port 18233, stopped after
 * it. Asynchronous results are awaited with idleUntil, which also runs tasks posted to the main
 * looper such as the verifier's callback. Results are read back from ShadowLog tags, started
 * activities and sent broadcasts. The ad app is played by installing packages in the shadow
 * PackageManager and broadcasting its events with adEvent.
 */
package com.solrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.ads.api.AdApiProvider;
import app.ads.api.contract.AdApi;
import app.ads.api.contract.AdApiCallback;
import app.ads.platform.VerificationServer;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The game and its ad API, with the stand-in verification server on the manifest's port. The ad
 * app's part (installed, broadcasting its events) is played through Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class LySdkTest {
    private static final String WRAPPER = "com.meta.mpg.cm.wrapper";
    private static final String PREFIXED_WRAPPER = "com.solrenex.ads.mpg.cm.wrapper";
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Only this package and key pair is accepted; any other key, such as OTHER_KEY, is refused
        // by the server.
        server = VerificationServer.start(18233, "com.solrenex.glife.meta=YOUR_APP_KEY");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Sleeping gives background threads such as the verifier time to run, and idling the main
        // looper then runs what they posted.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is checked first, so one that already holds returns without sleeping
            // or idling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> log(String tag) {
        // Only the message texts are kept, in logging order, so whole sequences can be compared.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private void startGame() throws InterruptedException {
        // setup() runs onCreate, so _activity must be this very instance afterwards.
        assertSame(Robolectric.buildActivity(AppActivity.class).setup().get(), AppActivity._activity);
        // startGame returns only once onInitSuccess is logged under this tag; a failed init ends
        // in the idleUntil timeout.
        idleUntil(() -> log("233联运广告").contains("onInitSuccess"));
    }

    /** Runs AdApi.init as LySdk does and returns what its callback got: "init" or "code msg". */
    private static String init(Application application, String key) throws InterruptedException {
        // The callback can only capture an effectively final variable, so results go into a list;
        // its first entry is the answer.
        List<String> results = new ArrayList<>();
        AdApiProvider.getApi().init(application, key, new AdApiCallback() {
            @Override
            public void onInitSuccess() {
                results.add("init");
            }

            @Override
            public void onInitFailed(int code, String msg) {
                results.add(code + " " + msg);
            }
        });
        // Idling delivers the verifier's main-thread callback; a result given before init returns
        // ends the wait at once.
        idleUntil(() -> !results.isEmpty());
        return results.get(0);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // From here on, getPackageInfo finds the package, which is what AdPackageUtils.isAvailable
        // checks.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void adEvent(String event) {
        // The action is the one AdCallbackDispatcher registers for this application's package;
        // idling the main looper delivers the broadcast to its receiver before this returns.
        app.sendBroadcast(new Intent("com.solrenex.glife.meta.video.ad.callback").putExtra("mpg_cm_event", event));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startSetsTheActivityAndInitializesTheAdApi() throws Exception {
        startGame();
    }

    @Test
    public void initWithoutTheServerIsNetworkError() throws Exception {
        // With the server stopped the connection is refused, so the verifier takes its exception
        // path.
        server.stop(0);
        assertEquals("10001 network error", init(app, "YOUR_APP_KEY"));
    }

    @Test
    public void initRefusesInvalidParams() throws Exception {
        assertEquals("10004 params invalid", init(app, ""));
        assertEquals("10004 params invalid", init(null, "YOUR_APP_KEY"));
    }

    @Test
    public void videoStartsTheAdAppAndItsEventsReachTheScript() throws Exception {
        startGame();
        install(WRAPPER);
        LySdk.showVideoAd();
        assertEquals(WRAPPER, shadowOf(app).getNextStartedActivity().getAction());
        // Once the prefixed wrapper is installed as well, it is the one started.
        install(PREFIXED_WRAPPER);
        LySdk.showVideoAd();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PREFIXED_WRAPPER, started.getAction());
        // assertEquals on the flags requires exactly NEW_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        // The ad parameters travel in an Intent nested under EXTRA_INTENT.
        Intent params = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.solrenex.glife.meta", params.getStringExtra("mpg_cm_pkg"));
        assertEquals("YOUR_APP_KEY", params.getStringExtra("mpg_cm_key"));
        assertEquals(999000000, params.getIntExtra("mpg_cm_pos", 0));
        adEvent("reward");
        adEvent("dismissed");
        LySdk.showVideoAd();
        adEvent("show_failed");
        // reward gives 3, dismissed gives 2 and show_failed gives 1, one script line per event, in
        // the order sent.
        assertEquals(List.of("app.lysdk.onVideoAdResp(3);", "app.lysdk.onVideoAdResp(2);", "app.lysdk.onVideoAdResp(1);"), log("Cocos2dxJavascriptJavaBridge"));
    }

    @Test
    public void videoWithoutAdAppFails() throws Exception {
        startGame();
        LySdk.showVideoAd();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(log("MetaAdApi").contains("onAdShowFailed： version not support"));
        assertEquals(List.of("app.lysdk.onVideoAdResp(1);"), log("Cocos2dxJavascriptJavaBridge"));
    }

    @Test
    public void videoBeforeVerificationIsRefused() throws Exception {
        install(WRAPPER);
        // The server refuses OTHER_KEY, so verification never succeeds in this test.
        assertEquals("10001 verification failed", init(app, "OTHER_KEY"));
        LySdk.showVideoAd();
        assertTrue(log("MetaAdApi").contains("onAdShowFailed： uninitialized verification"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void closeBannerBroadcastsOnlyAfterVerification() throws Exception {
        // After a failed init, closing the banner must send nothing; after startGame has verified
        // the key, exactly one broadcast is expected.
        init(app, "OTHER_KEY");
        LySdk.onCloseAd();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        startGame();
        LySdk.onCloseAd();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.solrenex.glife.meta.banner.ad.operation", sent.get(0).getAction());
        assertEquals("com.solrenex.glife.meta", sent.get(0).getStringExtra("mpg_cm_pkg"));
        assertEquals(1, sent.get(0).getIntExtra("mpg_cm_banner_operation", 0));
    }

    @Test
    public void supportFollowsTheInstalledAdApps() throws Exception {
        startGame();
        AdApi api = AdApiProvider.getApi();
        assertFalse(api.isSupported(1));
        assertFalse(api.isSupported(3));
        install(PREFIXED_WRAPPER);
        install("com.solrenex.ads.interstitial.ad");
        // Support follows the installs: once the two packages are added, 1 and 3 turn true while 2
        // stays false.
        assertTrue(api.isSupported(1));
        assertTrue(api.isSupported(3));
        assertFalse(api.isSupported(2));
    }
}
