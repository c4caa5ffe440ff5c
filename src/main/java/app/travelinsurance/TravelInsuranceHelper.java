package app.travelinsurance;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The travel insurance offered with a reservation: the pages of the travel service (insurance top,
 * landing page, contact and customer pages) and the state of its banner on the reservation screen.
 * The banner, once closed, stays hidden until the reservation changes (seen at the next start) or
 * the offer is enabled again.
 */
public class TravelInsuranceHelper {

    /** Base of the travel service's pages; the system property points it elsewhere. */
    private static final String DEFAULT_BASE_URL = "https://www.travel-service.example/mobile-app/";
    private static final String BASE_URL_PROPERTY = "auworldservice.travel.url";

    private static final String PREFS_NAME = "travel_insurance";
    private static final String KEY_BANNER_HIDDEN = "banner_hidden";
    private static final String KEY_RESERVE_CHANGED = "reserve_changed";

    private static TravelInsuranceHelper instance;

    private final Context context;
    private final SharedPreferences prefs;

    private TravelInsuranceHelper(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized TravelInsuranceHelper getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new TravelInsuranceHelper(app);
        }
        return instance;
    }

    public static TravelInsuranceHelper from(Context context) {
        return getInstance(context);
    }

    private static String getBaseUrl() {
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * Top page of the travel insurance.
     */
    public String getUrl() {
        return getBaseUrl() + "insurance/";
    }

    public String getLandingPageUrl() {
        return getBaseUrl() + "insurance/lp/";
    }

    public String getContactUrl() {
        return getBaseUrl() + "insurance/contact/";
    }

    /**
     * Page of the insurance's customers, where a changed or cancelled trip is reported.
     */
    public String getCustomerPageUrl() {
        return getBaseUrl() + "insurance/customer/";
    }

    /**
     * Run at a normal start: after a reservation change the closed banner is shown again.
     */
    public void refresh() {
        if (prefs.getBoolean(KEY_RESERVE_CHANGED, false)) {
            prefs.edit().putBoolean(KEY_BANNER_HIDDEN, false).putBoolean(KEY_RESERVE_CHANGED, false).apply();
        }
    }

    /**
     * Enables (or withdraws) the offer: an enabled offer shows its banner, whatever was closed
     * before.
     */
    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_BANNER_HIDDEN, !enabled).putBoolean(KEY_RESERVE_CHANGED, false).apply();
    }

    /**
     * Records that a reservation was made, changed or cancelled.
     */
    public void setReserveChanged(boolean changed) {
        prefs.edit().putBoolean(KEY_RESERVE_CHANGED, changed).apply();
    }

    public boolean isBannerVisible() {
        return !prefs.getBoolean(KEY_BANNER_HIDDEN, false);
    }

    public void setBannerHidden(boolean hidden) {
        prefs.edit().putBoolean(KEY_BANNER_HIDDEN, hidden).apply();
    }
}
