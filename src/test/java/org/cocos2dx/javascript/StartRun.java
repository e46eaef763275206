/*
 * Runs the game's start once as a manual entry point, printing every log line to standard output.
 * Any message under the init tag ends the run, so a failed init stops it as well and does not wait
 * for the timeout. The finally block stops the server even when the wait times out.
 */
package org.cocos2dx.javascript;

import app.ads.platform.VerificationServer;

import com.sun.net.httpserver.HttpServer;
import com.solrenex.LySdkTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): AppActivity under Robolectric, with the stand-in verification server
 * accepting -Dkeys (package=key pairs, comma-separated), printing the log until init answers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // Entries are split on commas; an entry without "=" makes VerificationServer throw on
        // parts[1] before the server starts.
        HttpServer server = VerificationServer.start(18233, System.getProperty("keys", "com.solrenex.glife.meta=YOUR_APP_KEY").split(","));
        try {
            Robolectric.buildActivity(AppActivity.class).setup();
            LySdkTest.idleUntil(() -> !ShadowLog.getLogsForTag("233联运广告").isEmpty());
        } finally {
            server.stop(0);
        }
    }
}
