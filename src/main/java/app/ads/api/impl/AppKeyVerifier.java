/*
 * Sends the package name and key as a URL-encoded form POST to the URL from AdPackageConfig on a
 * new background thread, and parses the JSON answer into an ApiResponse. The outcome is posted to
 * the main looper. Only code 200 reaches onSuccess; any other code goes to onFail with the
 * server's message. Every exception on the way is reported as code 1000.
 */
package app.ads.api.impl;

import android.os.Handler;
import android.os.Looper;

import app.ads.sdk.core.api.common.log.AdLogger;
import app.ads.sdk.core.api.common.net.ApiResponse;
import app.ads.sdk.core.api.common.net.RequestCallback;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Asks the ad platform's server, off the main thread, whether the key is the one registered for
 * the package. The server answers JSON (code, msg, data); the result reaches the callback on the
 * main thread.
 */
final class AppKeyVerifier {
    private static final int CODE_SUCCESS = 200;
    /** The server can't be reached or its answer can't be read. */
    private static final int CODE_NETWORK_ERROR = 1000;

    static void verify(final String packageName, final String key, final RequestCallback<ApiResponse<Object>> callback) {
        // The handler is bound to the main looper rather than the calling thread, so the callback
        // runs on the main thread whichever thread called verify.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResponse<Object> response;
                try {
                    response = request(packageName, key);
                } catch (Exception e) {
                    AdLogger.getInstance().log("AppKeyVerifier", "verify.ErrorInfo: ", e);
                    response = new ApiResponse<Object>(CODE_NETWORK_ERROR, "network error", null);
                }
                // The inner Runnable can only capture an effectively final variable, and response
                // is assigned in two branches.
                final ApiResponse<Object> result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A server answer with code 1001, for example, arrives as onFail(1001, its
                        // msg).
                        if (result.getCode() == CODE_SUCCESS) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFail(result.getCode(), result.getMsg());
                        }
                    }
                });
            }
        }, "AppKeyVerifier").start();
    }

    private static ApiResponse<Object> request(String packageName, String key) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AdPackageConfig.getVerifyUrl()).openConnection();
        try {
            // Setting doOutput makes HttpURLConnection send the body as a POST.
            connection.setDoOutput(true);
            // Each value is form-encoded, so "a b&c" goes as "a+b%26c"; VerificationServer
            // compares this exact string, package first, then key.
            String body = "package=" + URLEncoder.encode(packageName, "UTF-8") + "&key=" + URLEncoder.encode(key, "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream()) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as one token.
                JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                // getInt throws when code is missing, which verify reports as code 1000; optString
                // gives an empty string and opt gives null when msg or data is absent.
                return new ApiResponse<Object>(json.getInt("code"), json.optString("msg"), json.opt("data"));
            }
        } finally {
            // Runs even when writing or parsing throws, so the connection is always released.
            connection.disconnect();
        }
    }
}
