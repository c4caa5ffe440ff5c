package app.logging;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Start-up of the app process, called first from the Application's onCreate.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Context context) {
        try {
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            Logger.info("start " + context.getPackageName() + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warningWithThrowable("init", e);
        }
    }
}
