/*
 * Gives each package name one shared Glide cache Key built from the app's version code, so cached
 * images get new keys when the version changes. getSignature checks a static concurrent map and
 * builds a key on a miss. createSignature reads the package info, and if that lookup fails it uses
 * a random UUID instead, which then stays cached for as long as the map lives.
 */
package cache.key;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bumptech.glide.load.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class AppVersionSignature {
    /**
     * Maps package name to its Key; nothing here removes entries, so a key lasts as long as the
     * class stays loaded.
     */
    private static final ConcurrentMap signatureCache = new ConcurrentHashMap();

    private static PackageInfo loadPackageInfo(Context context) {
        PackageInfo packageinfo;
        try {
            packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException namenotfoundexception) {
            Log.e("AppVersionSignature", (new StringBuilder("Cannot resolve info for")).append(context.getPackageName()).toString(), namenotfoundexception);
            packageinfo = null;
        }
        return packageinfo;
    }

    private static String getVersionString(PackageInfo packageinfo) {
        String version;
        if (packageinfo != null) {
            version = String.valueOf(packageinfo.versionCode);
        } else {
            version = UUID.randomUUID().toString();
        }
        return version;
    }

    public static Key getSignature(Context context) {
        String packageName = context.getPackageName();
        Object signature = signatureCache.get(packageName);
        if (signature == null) {
            signature = createSignature(context);
            // Two threads may both miss and build keys; putIfAbsent keeps whichever was stored
            // first, so every caller gets the same Key.
            Key stored = (Key) signatureCache.putIfAbsent(packageName, signature);
            if (stored != null) {
                signature = stored;
            }
        }
        return (Key) signature;
    }

    private static Key createSignature(Context context) {
        String version = getVersionString(loadPackageInfo(context));
        return new ObjectKey(version);
    }
}
