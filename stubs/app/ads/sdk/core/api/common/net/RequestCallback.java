package app.ads.sdk.core.api.common.net;

/**
 * Stand-in for the ad SDK core's request callback (outside code that can't be had).
 */
public interface RequestCallback<T> {
    void onFail(int code, String msg);

    void onSuccess(T result);
}
