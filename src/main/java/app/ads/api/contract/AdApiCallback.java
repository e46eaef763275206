/*
 * Tells the caller of AdApi.init, once, whether init succeeded or failed, and on failure passes a
 * code with its message.
 */
package app.ads.api.contract;

/**
 * The result of AdApi.init.
 */
public interface AdApiCallback {
    void onInitSuccess();

    void onInitFailed(int code, String msg);
}
