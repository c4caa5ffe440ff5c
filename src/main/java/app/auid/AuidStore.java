package app.auid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines (contracts) of the signed-in au ID, read from the portal page at sign-in, and the line
 * currently chosen, kept in SharedPreferences.
 */
public class AuidStore {

    /**
     * How long lines read from the portal count as current. After that a token refresh reads them
     * again.
     */
    static final long AVAILABLE_MILLIS = 24L * 60L * 60L * 1000L;

    private static final String PREFS_NAME = "auid_store";
    private static final String KEY_CONTRACTS = "contracts";
    private static final String KEY_CURRENT = "current";
    private static final String KEY_SAVED_AT = "saved_at";

    private static AuidStore instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private AuidStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AuidStore getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AuidStore(app);
        }
        return instance;
    }

    /**
     * The stored lines, in the order they were saved; empty when none are stored.
     */
    public List<ContractInfo> getContracts() {
        List<ContractInfo> contracts = null;
        String json = prefs.getString(KEY_CONTRACTS, null);
        if (json != null) {
            try {
                contracts = gson.fromJson(json, new TypeToken<List<ContractInfo>>() {
                }.getType());
            } catch (JsonParseException e) {
                contracts = null;
            }
        }
        return contracts != null ? contracts : new ArrayList<ContractInfo>();
    }

    /**
     * The chosen line, or null when no line is stored.
     */
    public ContractInfo getCurrent() {
        String json = prefs.getString(KEY_CURRENT, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, ContractInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public void setCurrent(ContractInfo current) {
        prefs.edit().putString(KEY_CURRENT, current != null ? gson.toJson(current) : null).apply();
    }

    /**
     * The chosen line, as {@link #getCurrent()}.
     */
    public ContractInfo getContractInfo() {
        return getCurrent();
    }

    /**
     * The kind of the chosen line, or null when no line is stored.
     */
    public ContractInfo.ReserveKind getReserveKind() {
        ContractInfo current = getCurrent();
        return current != null ? current.getReserveKind() : null;
    }

    /**
     * Stores the lines read at sign-in. With selectFirst (a new sign-in) the first line becomes
     * the current one; otherwise (a token refresh) the current line is kept while it is still
     * among the lines, and the first line is taken when it is not.
     */
    public void saveContracts(List<ContractInfo> contracts, boolean selectFirst) {
        List<ContractInfo> lines = contracts != null ? new ArrayList<>(contracts) : new ArrayList<ContractInfo>();
        ContractInfo current = selectFirst ? null : getCurrent();
        if (current == null || !lines.contains(current)) {
            current = lines.isEmpty() ? null : lines.get(0);
        }
        prefs.edit()
                .putString(KEY_CONTRACTS, gson.toJson(lines))
                .putString(KEY_CURRENT, current != null ? gson.toJson(current) : null)
                .putLong(KEY_SAVED_AT, System.currentTimeMillis())
                .apply();
    }

    public void clear() {
        clear(false);
    }

    /**
     * Forgets the lines and the current one. With commit, the change is written before this
     * returns.
     */
    public void clear(boolean commit) {
        SharedPreferences.Editor editor = prefs.edit().clear();
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * True when lines of a signed-in au ID are stored.
     */
    public boolean hasValidAuid() {
        return !getContracts().isEmpty();
    }

    /**
     * True when the stored lines can be used as they are: a line is chosen and the lines were read
     * less than {@link #AVAILABLE_MILLIS} ago.
     */
    public boolean isAuidAvailable() {
        if (!hasValidAuid() || getCurrent() == null) {
            return false;
        }
        long age = System.currentTimeMillis() - prefs.getLong(KEY_SAVED_AT, 0L);
        return age >= 0 && age < AVAILABLE_MILLIS;
    }

    /**
     * One line: its kind and its phone number. Two lines are equal when both match.
     */
    public static class ContractInfo {

        /**
         * The kind of a line, which decides the reservation service's version.
         */
        public enum ReserveKind {
            Au,
            Uq;

            /**
             * The kind of the same name as the given line kind of the portal page, or null for
             * null or a name with no kind here.
             */
            public static ReserveKind fromCode(Enum<?> code) {
                if (code != null) {
                    for (ReserveKind kind : values()) {
                        if (kind.name().equals(code.name())) {
                            return kind;
                        }
                    }
                }
                return null;
            }
        }

        private ReserveKind reserveKind;
        private String number;

        public ContractInfo(ReserveKind reserveKind, String number) {
            this.reserveKind = reserveKind;
            this.number = number;
        }

        public ReserveKind getReserveKind() {
            return reserveKind;
        }

        /**
         * The phone number as shown to the user.
         */
        public String getNumber() {
            return number;
        }

        /**
         * The phone number sent to the reservation service, which brings it to its international
         * form.
         */
        public String getMsisdn() {
            return number;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ContractInfo)) {
                return false;
            }
            ContractInfo other = (ContractInfo) o;
            return reserveKind == other.reserveKind
                    && (number == null ? other.number == null : number.equals(other.number));
        }

        @Override
        public int hashCode() {
            return 31 * (reserveKind != null ? reserveKind.hashCode() : 0) + (number != null ? number.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "ContractInfo{" + reserveKind + ", " + number + "}";
        }
    }
}
