package app.reset;

import app.auid.AuidStore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * The app's stored state, kept in the app's SharedPreferences: consent to the terms and the
 * privacy policy, the initial-setting flags, the start record, the date of the last data update,
 * the Last-Modified values of the update files, the ids of the notices already shown and the saved
 * link info JSON, with the resets of each part.
 */
public class ResetHelper {

    /**
     * Returned while no Last-Modified value is stored. The update tasks read this placeholder as
     * "no previous time" and send their request without If-Modified-Since.
     */
    public static final String NO_LAST_UPDATE_TIME = "DummyLastUpdateTime";

    private static final String KEY_TERMS_ACCEPTED = "terms_accepted";
    private static final String KEY_PRIVACY_ACCEPTED = "privacy_accepted";
    private static final String KEY_INITIAL_SETTING_DONE = "initial_setting_done";
    private static final String KEY_INITIAL_SETTING_CHECKED = "initial_setting_checked";
    private static final String KEY_LAST_START = "last_start";
    private static final String KEY_LAST_UPDATED = "last_updated";
    /** Last-Modified of the update information file: written as the update key, read as the last update time. */
    private static final String KEY_UPDATE_KEY = "update_key";
    /** Last-Modified of the notification file. */
    private static final String KEY_LAST_MODIFIED = "last_modified";
    private static final String KEY_SHOWN_IDS = "shown_notification_ids";
    private static final String KEY_LINK_JSON = "link_info_json";

    private final Context context;
    private final SharedPreferences prefs;

    public ResetHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(this.context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public boolean isTermsAccepted() {
        return prefs.getBoolean(KEY_TERMS_ACCEPTED, false);
    }

    public void setTermsAccepted(boolean accepted) {
        prefs.edit().putBoolean(KEY_TERMS_ACCEPTED, accepted).apply();
    }

    public boolean isPrivacyAccepted() {
        return prefs.getBoolean(KEY_PRIVACY_ACCEPTED, false);
    }

    public void setPrivacyAccepted(boolean accepted) {
        prefs.edit().putBoolean(KEY_PRIVACY_ACCEPTED, accepted).apply();
    }

    public boolean isInitialSettingDone() {
        return prefs.getBoolean(KEY_INITIAL_SETTING_DONE, false);
    }

    public void setInitialSettingDone(boolean done) {
        prefs.edit().putBoolean(KEY_INITIAL_SETTING_DONE, done).apply();
    }

    public boolean isInitialSettingChecked() {
        return prefs.getBoolean(KEY_INITIAL_SETTING_CHECKED, false);
    }

    /**
     * Records the time of a normal start of the app.
     */
    public void recordStart() {
        prefs.edit().putLong(KEY_LAST_START, System.currentTimeMillis()).apply();
    }

    /**
     * Null until a data update has finished once.
     */
    public Date getLastUpdated() {
        long time = prefs.getLong(KEY_LAST_UPDATED, -1L);
        return time < 0 ? null : new Date(time);
    }

    public void setLastUpdated(Date date) {
        if (date == null) {
            prefs.edit().remove(KEY_LAST_UPDATED).apply();
        } else {
            prefs.edit().putLong(KEY_LAST_UPDATED, date.getTime()).apply();
        }
    }

    /**
     * Stores the Last-Modified of the update information file that the finished run used; the
     * next check sends it back through {@link #getLastUpdateTime()}.
     */
    public void setUpdateKey(String updateKey) {
        prefs.edit().putString(KEY_UPDATE_KEY, updateKey).apply();
    }

    /**
     * The stored update key, or {@link #NO_LAST_UPDATE_TIME} when none is stored.
     */
    public String getLastUpdateTime() {
        return prefs.getString(KEY_UPDATE_KEY, NO_LAST_UPDATE_TIME);
    }

    /**
     * Stores the Last-Modified of the notification file.
     */
    public void setLastModified(String lastModified) {
        prefs.edit().putString(KEY_LAST_MODIFIED, lastModified).apply();
    }

    /**
     * The stored notification Last-Modified, or {@link #NO_LAST_UPDATE_TIME} when none is stored.
     */
    public String getLastModified() {
        return prefs.getString(KEY_LAST_MODIFIED, NO_LAST_UPDATE_TIME);
    }

    /**
     * The shown notification ids as a JSON array, or null when none are stored.
     */
    public String readShownIds() {
        return prefs.getString(KEY_SHOWN_IDS, null);
    }

    public void writeShownIds(String json) {
        prefs.edit().putString(KEY_SHOWN_IDS, json).apply();
    }

    public void clearShownIds() {
        prefs.edit().remove(KEY_SHOWN_IDS).apply();
    }

    /**
     * The saved link info JSON, or null when none is saved.
     */
    public String getSavedJson() {
        return prefs.getString(KEY_LINK_JSON, null);
    }

    public void saveJson(String json) {
        prefs.edit().putString(KEY_LINK_JSON, json).apply();
    }

    public void clearSaved() {
        prefs.edit().remove(KEY_LINK_JSON).apply();
    }

    /**
     * Forgets the update information's Last-Modified, so the next check fetches it in full.
     */
    public void resetData() {
        prefs.edit().remove(KEY_UPDATE_KEY).apply();
    }

    /**
     * Forgets the notification file's Last-Modified, so the next update fetches it in full.
     */
    public void resetCache() {
        prefs.edit().remove(KEY_LAST_MODIFIED).apply();
    }

    /**
     * Clears all of the stored state, as at the first start.
     */
    public void reset() {
        prefs.edit().clear().commit();
    }

    /**
     * Ends the initial setting: the setup is stored as done (and checked) or, with false, as not
     * done.
     */
    public void reset(boolean initialSettingDone) {
        prefs.edit()
                .putBoolean(KEY_INITIAL_SETTING_DONE, initialSettingDone)
                .putBoolean(KEY_INITIAL_SETTING_CHECKED, initialSettingDone)
                .apply();
    }

    /**
     * Clears the signed-in lines. With commit, the change is written before this returns.
     */
    public void resetAuidData(boolean commit) {
        AuidStore.getInstance(context).clear(commit);
    }

    /**
     * Clears the progress of the initial setting, so it starts again from the beginning. With
     * commit, the change is written before this returns.
     */
    public void resetAppData(boolean commit) {
        SharedPreferences.Editor editor = prefs.edit()
                .remove(KEY_INITIAL_SETTING_DONE)
                .remove(KEY_INITIAL_SETTING_CHECKED);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
