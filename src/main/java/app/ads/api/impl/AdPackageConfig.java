/*
 * Reads two values from the application's manifest meta-data when init is called and keeps them in
 * static fields for this package. AppKeyVerifier takes its server URL from here, so init must run
 * before any verification.
 */
package app.ads.api.impl;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.ads.sdk.core.api.common.log.AdLogger;

/**
 * The app's ad settings, read from the meta-data of its manifest: mpg_cm_prefix, the ad app's
 * package prefix, and mpg_cm_verify_url, the app-key verification server's URL.
 */
final class AdPackageConfig {
    private static String packagePrefix;
    private static String verifyUrl;

    static void init(Application application) {
        Bundle metaData = null;
        try {
            metaData = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            AdLogger.getInstance().log("AdPackageConfig", "init.ErrorInfo: ", e.getMessage());
        }
        // Both values become null when the package lookup failed or the manifest has no meta-data;
        // each init replaces the earlier values either way.
        packagePrefix = metaData == null ? null : metaData.getString("mpg_cm_prefix");
        verifyUrl = metaData == null ? null : metaData.getString("mpg_cm_verify_url");
    }

    static String getPackagePrefix() {
        return packagePrefix;
    }

    static String getVerifyUrl() {
        return verifyUrl;
    }
}
