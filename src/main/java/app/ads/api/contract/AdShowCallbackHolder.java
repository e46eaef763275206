/*
 * Groups the callback that one shown ad reports through; AdCallbackDispatcher calls its methods as
 * the ad app's broadcast events arrive.
 */
package app.ads.api.contract;

/**
 * Holds the callback types of ad display.
 */
public final class AdShowCallbackHolder {
    /**
     * The events of one shown ad, as the ad app reports them.
     */
    public interface AdShowCallback {
        void onAdShow();

        void onAdClick();

        void onAdClose(Boolean isClose);

        void onAdReward();

        void onAdDismissed();

        void onAdClickSkip();

        void onAdShowFailed(int errCode, String errMsg);
    }
}
