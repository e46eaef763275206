package app.ads.sdk.core.api.impl.callback;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.ads.api.contract.AdShowCallbackHolder;

/**
 * Stand-in for the ad SDK core's event dispatcher (outside code that can't be had). The ad app
 * broadcasts each event to "<app package>.video.ad.callback" with the extra mpg_cm_event (show,
 * click, close, reward, dismissed, click_skip, show_failed), mpg_cm_close for close, and
 * mpg_cm_code with mpg_cm_msg for show_failed; the stored show callback gets it.
 */
public final class AdCallbackDispatcher {
    private static Application registered;
    private static volatile AdShowCallbackHolder.AdShowCallback showCallback;

    /** Registers the receiver once for each application. */
    public static synchronized void register(Application application) {
        if (registered == application) {
            return;
        }
        registered = application;
        IntentFilter filter = new IntentFilter(application.getPackageName() + ".video.ad.callback");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatch(intent);
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            application.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            application.registerReceiver(receiver, filter);
        }
    }

    public static void setShowCallback(AdShowCallbackHolder.AdShowCallback callback) {
        showCallback = callback;
    }

    private static void dispatch(Intent intent) {
        AdShowCallbackHolder.AdShowCallback callback = showCallback;
        String event = intent.getStringExtra("mpg_cm_event");
        if (callback == null || event == null) {
            return;
        }
        switch (event) {
            case "show":
                callback.onAdShow();
                break;
            case "click":
                callback.onAdClick();
                break;
            case "close":
                callback.onAdClose(intent.getBooleanExtra("mpg_cm_close", false));
                break;
            case "reward":
                callback.onAdReward();
                break;
            case "dismissed":
                callback.onAdDismissed();
                break;
            case "click_skip":
                callback.onAdClickSkip();
                break;
            case "show_failed":
                callback.onAdShowFailed(intent.getIntExtra("mpg_cm_code", 0), intent.getStringExtra("mpg_cm_msg"));
                break;
        }
    }
}
