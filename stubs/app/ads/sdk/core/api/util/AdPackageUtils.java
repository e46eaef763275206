package app.ads.sdk.core.api.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the ad SDK core's package helpers (outside code that can't be had).
 */
public final class AdPackageUtils {
    public static String join(String packageName, String suffix) {
        return packageName + suffix;
    }

    /** True when the package is installed. */
    public static boolean isAvailable(String packageName, Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
