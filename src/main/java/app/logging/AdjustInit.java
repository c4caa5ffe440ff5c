package app.logging;

import android.content.Context;

/**
 * Stand-in for the start of the install-attribution service. That service's SDK is not part of
 * this build (see README, "Stand-ins"): nothing is sent, the start is only logged.
 */
public final class AdjustInit {

    private AdjustInit() {
    }

    public static void initAdjust(Context context) {
        Logger.info("attribution service not present: " + context.getPackageName());
    }
}
