package app.ads.sdk.core.api.common.log;

import android.util.Log;

/**
 * Stand-in for the ad SDK core's logger (outside code that can't be had): writes to android.util.Log.
 */
public final class AdLogger {
    private static final AdLogger INSTANCE = new AdLogger();

    public static AdLogger getInstance() {
        return INSTANCE;
    }

    public void log(String tag, Object... parts) {
        StringBuilder msg = new StringBuilder();
        for (Object part : parts) {
            msg.append(part);
        }
        Log.d(tag, msg.toString());
    }
}
