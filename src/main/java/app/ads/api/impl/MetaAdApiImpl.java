/*
 * Implements the ad API by handing work to separately installed ad packages through intents. init
 * stores the application and key and loads the package prefix, then verifies the key through a
 * callback. Only a successful verification sets the initialized flag and registers the result
 * dispatcher. isSupported checks which ad packages are installed, showVideoAd wraps the caller's
 * details in an intent and starts the wrapper's activity, and closeBannerAd sends a broadcast. The
 * other API methods read fields that only init sets, so init must be called first. Failures reach
 * the caller as a numeric code plus a message.
 */
package app.ads.api.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.ads.sdk.core.api.common.log.AdLogger;
import app.ads.sdk.core.api.common.net.ApiResponse;
import app.ads.sdk.core.api.common.net.RequestCallback;
import app.ads.api.contract.AdApi;
import app.ads.api.contract.AdApiCallback;
import app.ads.api.contract.AdShowCallbackHolder;
import app.ads.sdk.core.api.impl.callback.AdCallbackDispatcher;
import app.ads.sdk.core.api.util.AdPackageUtils;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MetaAdApiImpl implements AdApi {

    /**
     * The instance is created when getInstance first touches this holder class; JVM class
     * initialization runs that once, so every caller shares one object.
     */
    private static class SingletonHolder {
        private static final AdApi INSTANCE = new MetaAdApiImpl();
    }

    public static AdApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Written only by the verification callbacks in init; showVideoAd and closeBannerAd refuse to
     * act while it is false.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private Application application;
    private String appKey;
    /**
     * Filled by initAdConfig and used to derive ad package names; stays null until an init call
     * passes the parameter check.
     */
    private String adPrefix;

    private MetaAdApiImpl() {

    }

    @Override
    public void init(Application application, String key, final AdApiCallback callback) {
        // Bad input fails with 10004 before any field is written, so state from an earlier init
        // stays in effect.
        if (application == null || TextUtils.isEmpty(key)) {
            if (callback != null) {
                callback.onInitFailed(10004, "params invalid");
            }
            return;
        }
        this.application = application;
        this.appKey = key;
        // Config loads before verification, so adPrefix is set even when verification later fails.
        initAdConfig();
        // initialized changes only inside these callbacks, so a repeated init keeps the previous
        // flag until the verifier answers.
        AppKeyVerifier.verify(application.getPackageName(), key, new RequestCallback<ApiResponse<Object>>() {
            @Override
            public void onFail(int code, String msg) {
                initialized.set(false);
                AdLogger.getInstance().log("MetaAdApiImpl", "init-->onFail");
                if (callback != null) {
                    // A verifier code of 1000 reports "network error"; any other, e.g. 401,
                    // reports "verification failed"; both go out under 10001.
                    callback.onInitFailed(10001, code == 1000 ? "network error" : "verification failed");
                }
            }

            @Override
            public void onSuccess(ApiResponse<Object> result) {
                initialized.set(true);
                AdLogger.getInstance().log("MetaAdApiImpl", "init-->onSuccess");
                // The dispatcher is registered before the caller's onInitSuccess runs, so a show
                // requested from that callback already finds it in place.
                initSdkCore();
                if (callback != null) {
                    callback.onInitSuccess();
                }
            }
        });
    }

    private void initSdkCore() {
        AdCallbackDispatcher.register(application);
    }

    private void initAdConfig() {
        // Must follow the assignment of the application field in init, since the config is built
        // from it.
        AdPackageConfig.init(application);
        adPrefix = AdPackageConfig.getPackagePrefix();
    }

    @Override
    public boolean isSupported(int type) {
        boolean isSupport = false;
        // Any type other than 1 or 3 falls through and returns false.
        switch (type) {
            case 1: // 视频广告
                String vbPkg = AdPackageUtils.join(adPrefix, ".mpg.cm.wrapper");
                // Either the fixed wrapper package or the prefix-derived one is enough to report
                // support.
                isSupport = AdPackageUtils.isAvailable("com.meta.mpg.cm.wrapper", application) || AdPackageUtils.isAvailable(vbPkg, application);
                break;
            case 3: { // 插屏广告
                String sdkPkg = AdPackageUtils.join(adPrefix, ".interstitial.ad");
                isSupport = AdPackageUtils.isAvailable(sdkPkg, application);
            }
            break;
        }
        return isSupport;
    }

    @Override
    public void showVideoAd(int tagId, AdShowCallbackHolder.AdShowCallback callback) {
        AdLogger.getInstance().log("MetaAdApiImpl", String.format(Locale.getDefault(), "showVideoAd: pos:%1d", tagId));
        // Checks run in this order: support (30007), then initialization (20003), then a null
        // application (10004); the first that fails decides the error sent.
        if (!isSupported(1)) {
            if (callback != null) {
                callback.onAdShowFailed(30007, "version not support");
            }
            return;
        }
        if (!verifyParams(application, callback)) {
            return;
        }
        // The inner intent carries host package, app key and position, and travels inside the
        // outer one under EXTRA_INTENT.
        Intent intentParams = new Intent();
        intentParams.putExtra("mpg_cm_pkg", application.getPackageName());
        intentParams.putExtra("mpg_cm_key", appKey);
        intentParams.putExtra("mpg_cm_pos", tagId);
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_INTENT, intentParams);
        // Android requires this flag when an activity is started from a non-Activity context such
        // as the Application; without it startActivity throws and the catch below reports 10004.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String adAction = "";
        String vbPkg = AdPackageUtils.join(adPrefix, ".mpg.cm.wrapper");
        // The prefix-derived package wins when both wrappers are installed; its name also becomes
        // the intent action.
        if (AdPackageUtils.isAvailable(vbPkg, application)) {
            adAction = vbPkg;
        } else if (AdPackageUtils.isAvailable("com.meta.mpg.cm.wrapper", application)) {
            adAction = "com.meta.mpg.cm.wrapper";
        }
        // Reached if neither wrapper is found here even though isSupported passed just above, and
        // reported the same way as unsupported.
        if (TextUtils.isEmpty(adAction)) {
            if (callback != null) {
                callback.onAdShowFailed(30007, "version not support");
            }
        } else {
            intent.setAction(adAction);
            // The callback is handed to the dispatcher before the activity starts, so results from
            // the wrapper can reach it; a failed start is still reported directly.
            AdCallbackDispatcher.setShowCallback(callback);
            startAdActivity(application, callback, intent);
        }

    }

    @Override
    public void closeBannerAd() {
        AdLogger.getInstance().log("MetaAdApiImpl", "closeBannerAd");
        // Before successful verification this does nothing and reports nothing.
        if (initialized.get()) {
            Intent intent = new Intent();
            intent.putExtra("mpg_cm_pkg", application.getPackageName());
            intent.putExtra("mpg_cm_banner_operation", 1);
            // The action is built from the host package name, not from adPrefix.
            intent.setAction(AdPackageUtils.join(application.getPackageName(), ".banner.ad.operation"));
            // No callback exists here, so a failed broadcast is only logged.
            broadcastAdIntent(application, null, intent);
        }
    }

    private boolean verifyParams(Context context, AdShowCallbackHolder.AdShowCallback callback) {
        // Initialization is checked first, so an uninitialized instance reports 20003 even when
        // the context is also null.
        if (!initialized.get()) {
            if (callback != null) {
                callback.onAdShowFailed(20003, "uninitialized verification");
            }
            return false;
        }
        // 检查参数是否合法
        if (context == null) {
            if (callback != null) {
                callback.onAdShowFailed(10004, "params invalid");
            }
            return false;
        }

        return true;
    }

    /**
     * Sends the intent as a broadcast; a null context or intent, or any exception from sending, is
     * reported as 10004 when a callback is given.
     */
    private void broadcastAdIntent(Context context, AdShowCallbackHolder.AdShowCallback callback, Intent intent) {
        AdLogger.getInstance().log("MetaAdApiImpl", "startAdActivityByAction.context: " + context);
        if (context != null && intent != null) {
            try {
                context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
                AdLogger.getInstance().log("MetaAdApiImpl", "startAdActivityByAction.startActivity.ErrorInfo: " + e.getMessage());
                if (callback != null) {
                    callback.onAdShowFailed(10004, "params invalid");
                }
            }
        } else if (callback != null) {
            callback.onAdShowFailed(10004, "params invalid");
        }
    }


    /**
     * Starts the activity named by the intent's action; a null context or intent, or any exception
     * from starting, is reported as 10004 through the callback.
     */
    private void startAdActivity(Context context, AdShowCallbackHolder.AdShowCallback callback, Intent intent) {
        AdLogger.getInstance().log("MetaAdApiImpl", "startAdActivityByAction.context: ", context);
        if (context != null && intent != null) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                AdLogger.getInstance().log("MetaAdApiImpl", "startAdActivityByAction.startActivity.ErrorInfo: ", e.getMessage());
                if (callback != null) {
                    callback.onAdShowFailed(10004, "params invalid");
                }
            }
        } else if (callback != null) {
            callback.onAdShowFailed(10004, "params invalid");
        }
    }
}
