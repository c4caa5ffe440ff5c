/*
 * Classifies the device's current mobile network as domestic, abroad or none, and adds
 * airplane-mode and Wi-Fi states where requested. getNetworkArea tries the network's MCC/MNC
 * first, checking a fixed list and then the carrier table in the outer database. It falls back to
 * the operator name only when the first step yields NONE. Results are the shared enum constants
 * themselves, carrying a mutable operator code and carrier information. reset() clears both before
 * each reuse, so a value returned earlier can change when any later call reuses the same constant.
 */
package app.network;

import app.logging.AuUtils;
import app.logging.Logger;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanretix.android.auworldservice.application.AuWorldService;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManagerHelper;
import com.lanretix.android.auworldservice.db.outer.table.CarrierInformationTableInfo;
import com.lanretix.android.auworldservice.model.CarrierInformation;

abstract public class NetworkAreaDetector {

    public static NetworkArea getNetworkArea() {
        // For example, a code that starts with "440" but is not listed gives NONE with that code
        // attached, and the result is then decided by the operator name.
        NetworkArea area = getNetworkAreaByMccmnc();

        // MCC/MNC で圏外と判定された場合はオペレーター名で判定する
        if (NetworkArea.NETWORK_AREA_NONE.equals(area)) {
            // The code must be read before the name lookup, because that lookup resets the shared
            // NONE constant and would clear it.
            String operatorCode = area.getOperatorCode();

            area = getNetworkAreaByOperatorName();
            // Reattaches the MCC/MNC to whichever constant the name lookup returned, JAPAN or
            // NONE.
            area.setOperatorCode(operatorCode);
        }

        return area;
    }

    public static NetworkArea getNetworkAreaByMccmnc() {

        String mccmnc = getMccmnc();
        if (TextUtils.isEmpty(mccmnc)) {
            // getNetworkOperator returns an empty string when there is no registered network,
            // which ends up here.
            return NetworkArea.NETWORK_AREA_NONE.reset(); // return NONE if MCCMNC cannot be obtained
        }

        // 国内
        if ("44050".equals(mccmnc) || "44051".equals(mccmnc) || "44054".equals(mccmnc)) {
            // One of three listed codes is classified as JAPAN straight away, without a database
            // lookup.
            NetworkArea area = NetworkArea.NETWORK_AREA_JAPAN.reset();
            area.setOperatorCode(mccmnc);
            return area;
        }

        // Any other code with the "440" prefix is NONE. This is what makes getNetworkArea try the
        // operator name.
        if (mccmnc.startsWith("440")) {
            NetworkArea area = NetworkArea.NETWORK_AREA_NONE.reset(); // 国内だが国内MNC圏外
            area.setOperatorCode(mccmnc);
            return area;
        }

        AuWorldServiceOuterDBManager dbManager = new AuWorldServiceOuterDBManager(AuWorldService.getInstance());

        // Looks up carrier rows by exact code, ordered by _id, so the first row is the one used.
        @SuppressWarnings("ConstantConditions") Cursor cursor = dbManager.query(new CarrierInformationTableInfo(), null, "mccmnc = ?", new String[]{mccmnc}, "_id asc");

        NetworkArea networkArea;
        // A matching row gives ABROAD with that carrier's information attached.
        if (cursor != null && cursor.moveToFirst()) {
            networkArea = NetworkArea.NETWORK_AREA_ABROAD.reset(); // carrier information found for MCCMNC
            CarrierInformation information = CarrierInformation.createFromCursor(cursor);
            networkArea.setCarrierInformation(information);
            Logger.info("carrier info = " + information.getCarrierName());
        } else if (AuWorldServiceOuterDBManagerHelper.getCarrierInformationFromMCC(mccmnc) != null) {
            networkArea = NetworkArea.NETWORK_AREA_ABROAD.reset(); // return ABROAD if not found in DB but carrier can be taken from MCC
        } else {
            networkArea = NetworkArea.NETWORK_AREA_NONE.reset();
        }

        // Closes the cursor on every branch. It may be null if the query returned nothing.
        AuUtils.closeQuietly(cursor);
        networkArea.setOperatorCode(mccmnc);
        return networkArea;
    }

    /**
     * Returns JAPAN only for an exact match with one fixed operator name. An empty or any other
     * name gives NONE.
     */
    public static NetworkArea getNetworkAreaByOperatorName() {

        String operatorName = getOperatorName();

        if (TextUtils.isEmpty(operatorName)) {
            return NetworkArea.NETWORK_AREA_NONE.reset();
        }

        if ("KDDI".equals(operatorName)) {
            return NetworkArea.NETWORK_AREA_JAPAN.reset();
        }
        return NetworkArea.NETWORK_AREA_NONE.reset();
    }

    /**
     * Returns null, so getMccmnc uses the value from TelephonyManager unchanged.
     */
    private static String getMccmncOverride() {
        return null;
    }

    // キャリアIDを取得する
    private static String getMccmnc() {

        TelephonyManager telephonyManager = (TelephonyManager) AuWorldService.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String mccmnc = telephonyManager.getNetworkOperator();

        String mccmncOverride = getMccmncOverride();
        if (mccmncOverride != null) {
            mccmnc = mccmncOverride;
        }
        Logger.info("MCCMNC = " + mccmnc);
        return mccmnc;
    }

    // キャリア名を取得する
    private static String getOperatorName() {
        String operatorNameOverride = getMccmncOverride();

        if (operatorNameOverride != null) {
            // With an override set, the name is not read and null is returned, so the name
            // fallback gives NONE.
            return null;
        }

        TelephonyManager telephonyManager = (TelephonyManager) AuWorldService.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperatorName = telephonyManager.getNetworkOperatorName();
        Logger.info("NetworkOperatorName = " + networkOperatorName);
        return networkOperatorName;
    }

    // 機内モード、Wi-Fi 接続も考慮した通信エリアを取得する
    public static NetworkArea getEffectiveNetworkArea() {

        NetworkArea area = getNetworkArea();

        // JAPAN is returned unchanged even on Wi-Fi.
        switch (area) {
            case NETWORK_AREA_JAPAN:
                break;

            case NETWORK_AREA_NONE:
                // NONE with airplane mode on becomes AIRPLANE_MODE_ON. Otherwise it falls through
                // to the Wi-Fi check.
                if (isAirplaneModeOn()) {
                    return NetworkArea.AIRPLANE_MODE_ON.reset();
                } // 機内モードでなければ Wi-Fi の判定へ
            default:
                // WLAN で 接続中
                if (isWifiConnected()) {
                    // On an active Wi-Fi connection, ABROAD, or NONE without airplane mode, is
                    // replaced by CONNECTED_WIFI, which carries no operator code.
                    area = NetworkArea.CONNECTED_WIFI.reset();
                }
                break;
        }

        return area;
    }

    // AirplanMode の有効チェックを行う
    public static NetworkArea getNetworkAreaWithAirplane() {

        NetworkArea area = getNetworkArea();

        switch (area) {
            // The same airplane check as getEffectiveNetworkArea but without the Wi-Fi step. Any
            // other area is returned as is.
            case NETWORK_AREA_NONE:
                if (isAirplaneModeOn()) {
                    return NetworkArea.AIRPLANE_MODE_ON.reset();
                }
            default:
        }
        return area;
    }

    // 機内モードの判定
    private static boolean isAirplaneModeOn() {
        ContentResolver contentResolver = AuWorldService.getInstance().getContentResolver();
        // The setting is read with a default of 0, so an unreadable value counts as off.
        final boolean isAirplaneMode = Settings.Global.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1;

        Logger.info("isAirplaneMode ? " + isAirplaneMode);
        return isAirplaneMode;
    }

    // Wi-Fi: 接続中の判定
    public static boolean isWifiConnected() {

        ConnectivityManager connectivityManager = (ConnectivityManager) AuWorldService.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // True only when an active network exists, is connected and has the type name "WIFI",
        // compared without regard to case.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getTypeName().equalsIgnoreCase("WIFI");
    }

    public static boolean isDataRoamingEnabled() {
        final ContentResolver contentResolver = AuWorldService.getInstance().getContentResolver();

        final boolean isRoamingEnabled;
        // From Android Q on, the TelephonyManager query is used. Older versions read the global
        // DATA_ROAMING setting, where 1 means enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            TelephonyManager telephonyManager = (TelephonyManager) AuWorldService.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            isRoamingEnabled = telephonyManager.isDataRoamingEnabled();
        } else {
            isRoamingEnabled = Settings.Global.getInt(contentResolver, Settings.Global.DATA_ROAMING, 0) == 1;
        }

        Logger.info("isRoamingEnabled ? " + isRoamingEnabled);
        return isRoamingEnabled;
    }


    // 通信エリア
    public enum NetworkArea {

        // キャリアIDの値による通信エリア
        NETWORK_AREA_JAPAN,   // 国内
        NETWORK_AREA_ABROAD,  // 海外
        NETWORK_AREA_NONE,    // 圏外

        AIRPLANE_MODE_ON, // 機内モード
        ROAMING_UNABLE, // ローミング無効
        CONNECTED_WIFI; // Wi-Fi 接続中

        /**
         * Clears the data attached to this shared constant and returns it, so callers can chain a
         * setter onto it.
         */
        public NetworkArea reset() {
            this.operatorCode = null;
            carrierInformation = null;
            return this;
        }

        private CarrierInformation carrierInformation;

        public CarrierInformation getCarrierInformation() {
            return carrierInformation;
        }

        public void setCarrierInformation(final CarrierInformation carrierInformation) {
            this.carrierInformation = carrierInformation;
        }

        private String operatorCode;

        public String getOperatorCode() {
            return operatorCode;
        }

        public void setOperatorCode(final String operatorCode) {
            this.operatorCode = operatorCode;
        }
    }
}
