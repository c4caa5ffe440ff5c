package app.logging;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.widget.TextView;

/**
 * The captive portal's addresses and coloured links in a given text.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * The portal page shown abroad; the setting auworldservice.captiveportal.url points it at
     * another server.
     */
    public static String getCaptivePortalUrl(Context context) {
        return System.getProperty("auworldservice.captiveportal.url", "https://portal.carrier.example/worlddata/");
    }

    /** Links on the portal page that start with this open the reservation change. */
    public static String getCaptivePortalReserveChangeUrl(Context context) {
        return PathUtils.join(getCaptivePortalUrl(context), "reserve/change");
    }

    /** Links on the portal page that start with this open in the pop-up. */
    public static String getCaptivePortalSpeedLimitUrl(Context context) {
        return PathUtils.join(getCaptivePortalUrl(context), "speedlimit");
    }

    /**
     * Shows the message with the link part (a string resource) clickable, in the colour resource.
     */
    public static void setLinkTextColored(Context context, TextView view, String message, int linkRes, int colorRes, ClickableSpan span) {
        AuUtils.setLinkText(view, message, context.getString(linkRes), context.getColor(colorRes), span);
    }
}
