package app.logging;

import android.webkit.CookieManager;

/**
 * Cookies the sign-in leaves in the WebView's cookie store.
 */
public final class CookieUtils {

    private CookieUtils() {
    }

    /** The portal's data host, without a trailing slash. */
    public static String portalHost() {
        return System.getProperty("auworldservice.portal.url", "https://data.portal.example");
    }

    /**
     * The VTKT cookie of the portal (the setting auworldservice.portal.url names its host); null
     * when the portal set none.
     */
    public static String getVtktCookie() {
        String cookies = CookieManager.getInstance().getCookie(portalHost());
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("VTKT")) {
                return pair[1];
            }
        }
        return null;
    }
}
