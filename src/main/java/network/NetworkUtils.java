/*
 * Reports whether the device has an active network that is also connected, asking
 * ConnectivityManager through the application instance.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanretix.android.auworldservice.application.AuWorldService;

public abstract class NetworkUtils {

    public static boolean isNetworkConnected() {
        final ConnectivityManager manager = (ConnectivityManager) AuWorldService.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, which counts as not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
