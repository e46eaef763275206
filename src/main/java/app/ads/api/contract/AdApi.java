/*
 * Contract for the ad SDK: initialise with an app key, check ad-type support, show video ads and
 * close banners.
 */
package app.ads.api.contract;

import android.app.Application;

/**
 * 广告SDK API
 *
 */
public interface AdApi {
    void init(Application application, String key, AdApiCallback callback);
    boolean isSupported(int type);

    void showVideoAd(int tagId, AdShowCallbackHolder.AdShowCallback callback);

    void closeBannerAd();
}
