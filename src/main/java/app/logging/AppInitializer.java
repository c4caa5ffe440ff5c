package app.logging;

import android.content.Context;

/**
 * Start-up of the app process, called first from the Application's onCreate.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Context context) {
        Logger.info("start " + context.getPackageName() + " " + AuUtils.getVersionName(context));
    }
}
