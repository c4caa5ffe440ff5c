/*
 * Static lookups over the bundled reference database: each query method builds a fresh
 * AuWorldServiceOuterDBManager from the application context, asks it for a cursor on one table
 * with a single bound argument, maps at most the first row to a model or value, and closes the
 * cursor before returning. When nothing matches, a lookup returns null, an empty string or
 * INVALID_VERSION instead of throwing. deleteDBFile and prepareDBFile go straight to the
 * AuWorldServiceOuterDBOpenHelper singleton, and updateAllData hands the whole batch to the
 * manager.
 */
package com.lanretix.android.auworldservice.db.outer;

import app.logging.AuUtils;

import android.content.Context;
import android.database.Cursor;

import com.lanretix.android.auworldservice.application.AuWorldService;
import com.lanretix.android.auworldservice.db.outer.table.CarrierInformationTableInfo;
import com.lanretix.android.auworldservice.db.outer.table.CountryRegionTableInfo;
import com.lanretix.android.auworldservice.db.outer.table.CountrySearchInformationTableInfo;
import com.lanretix.android.auworldservice.db.outer.table.VersionTableInfo;
import com.lanretix.android.auworldservice.model.CarrierInformation;
import com.lanretix.android.auworldservice.model.CountryRegionInformation;

public class AuWorldServiceOuterDBManagerHelper {

    /**
     * Returned by getDataVersion when the type is null, when no version row exists, or when its
     * version column is NULL.
     */
    public static int INVALID_VERSION = -1;

    /**
     * DB ファイルを削除する
     * @return 成功で true, 失敗で false
     */
    public static boolean deleteDBFile(Context context) {
        AuWorldServiceOuterDBOpenHelper helper = AuWorldServiceOuterDBOpenHelper.getInstance(context);
        // The shared open helper closes its connection, deletes the file and clears its
        // initialized flag, so the next open copies the bundled database again.
        return helper.deleteDBFile();
    }

    public static CarrierInformation getCarrierInformation(long countryRegionId) {
        CarrierInformation info = null;
        AuWorldServiceOuterDBManager dbManager = new AuWorldServiceOuterDBManager(AuWorldService.getInstance());
        // "limit 1" rides on the order clause, so only the row with the lowest _id for this
        // country_region_id is read.
        Cursor cursor = dbManager.query(new CarrierInformationTableInfo(),
                null,
                "country_region_id = ?",
                new String[]{String.valueOf(countryRegionId)},
                "_id asc limit 1");
        if (cursor.moveToFirst()) {
            info = CarrierInformation.createFromCursor(cursor);

        }
        // Closed on both the found and not-found paths; the model has already been built from the
        // current row by then.
        AuUtils.closeQuietly(cursor);

        return info;
    }

    public static CarrierInformation getCarrierInformationFromMCC(String mcc) {
        // A null result from getFirstThreeChars ends the lookup with null before any query runs.
        mcc = AuUtils.getFirstThreeChars(mcc);
        CarrierInformation info = null;
        if (mcc == null) {
            return null;
        }

        AuWorldServiceOuterDBManager dbManager = new AuWorldServiceOuterDBManager(AuWorldService.getInstance());
        // The first three characters of mccmnc are cast to an integer, and SQLite then compares
        // the bound text as a number: a row with mccmnc "44010" gives 440 and matches the argument
        // "440". Matching rows are ordered by _id, and only the first becomes the result.
        Cursor cursor = dbManager.query(new CarrierInformationTableInfo(),
                null,
                "CAST(SUBSTR(mccmnc, 1, 3) as integer) = ?",
                new String[]{mcc},
                "_id asc");
        if (cursor != null && cursor.moveToFirst()) {
            info = CarrierInformation.createFromCursor(cursor);
        }
        AuUtils.closeQuietly(cursor);

        return info;
    }

    public static CountryRegionInformation getCountryRegionInfo(Context context, long countryRegionID) {
        CountryRegionInformation info = null;
        AuWorldServiceOuterDBManager dbManager = new AuWorldServiceOuterDBManager(context.getApplicationContext());

        Cursor cursor = null;
        try {
            // No sort order is given, so if several rows share the id, the row used is whichever
            // SQLite returns first.
            cursor = dbManager.query(new CountryRegionTableInfo(),
                    null,
                    "country_region_id = ?",
                    new String[]{Long.toString(countryRegionID)},
                    null);
            if(cursor.moveToFirst()){
                info = CountryRegionInformation.createFromCursor(cursor);
            }
        } finally {
            // Runs even if the query or the row mapping throws; if the query itself failed,
            // closeQuietly is handed the still-null cursor.
            AuUtils.closeQuietly(cursor);
        }

        return info;
    }

    public static CountryRegionInformation getCountryRegionInfoFromDestinationCode(Context context, String destinationCode) {
        CountryRegionInformation info = null;
        AuWorldServiceOuterDBManager dbManager = new AuWorldServiceOuterDBManager(context.getApplicationContext());

        Cursor cursor = null;
        try {
            // Same pattern as getCountryRegionInfo, but keyed on destination_code; only the first
            // returned row is mapped.
            cursor = dbManager.query(new CountryRegionTableInfo(),
                    null,
                    "destination_code = ?",
                    new String[]{destinationCode},
                    null);
            if(cursor.moveToFirst()){
                info = CountryRegionInformation.createFromCursor(cursor);
            }
        } finally {
            AuUtils.closeQuietly(cursor);
        }

        return info;
    }


    public static String getCountryRegionNameForSearch(long countryRegionId) {
        AuWorldServiceOuterDBManager dbManager = new AuWorldServiceOuterDBManager(AuWorldService.getInstance());
        Cursor cursor = null;
        try {
            // Only the country_region_name column is requested, and the row with the lowest _id
            // wins.
            cursor = dbManager.query(new CountrySearchInformationTableInfo(),
                    new String[]{"country_region_name"},
                    "country_region_id = ?",
                    new String[]{String.valueOf(countryRegionId)},
                    "_id asc limit 1");
            // A null cursor or an empty result gives "" rather than null.
            if (cursor == null || !cursor.moveToFirst()) {
                return "";
            }
            // Returning from inside try still runs the finally block, so the cursor is closed
            // after the string has been read.
            return cursor.getString(cursor.getColumnIndex(
                    "country_region_name"));
        } finally {
            AuUtils.closeQuietly(cursor);
        }
    }

    public static int getDataVersion(AuWorldServiceOuterDBManager.DataType type) {
        int result = INVALID_VERSION;
        if (type == null) {
            return result;
        }
        AuWorldServiceOuterDBManager dbManager = new AuWorldServiceOuterDBManager(AuWorldService.getInstance());
        // The version table is searched by table_name; type.getTableName() selects the row, and
        // the lowest _id wins if there are several.
        Cursor cursor = dbManager.query(new VersionTableInfo(),
                null,
                "table_name=?",
                new String[]{type.getTableName()},
                "_id asc");
        if (cursor != null && cursor.moveToFirst()) {
            int idx = cursor.getColumnIndex("version");
            // A NULL version leaves the result at INVALID_VERSION instead of the 0 that getInt
            // would give.
            if (!cursor.isNull(idx)) {
                result = cursor.getInt(idx);
            }
        }
        AuUtils.closeQuietly(cursor);

        return result;
    }

    /**
     * DBファイルを作成。すでに作成されていた場合は何もしない
     */
    public static void prepareDBFile(Context context) {
        AuWorldServiceOuterDBOpenHelper helper = AuWorldServiceOuterDBOpenHelper.getInstance(context);
        // Opening for write is what triggers the asset copy while the helper is uninitialized.
        helper.prepareDBFile();
    }


    public static AuWorldServiceOuterDBManager.UpdateResult updateAllData(
            AuWorldServiceOuterDBManager.AllUpdataData allUpdateData) {
        AuWorldServiceOuterDBManager dbManager = new AuWorldServiceOuterDBManager(AuWorldService.getInstance());
        // The manager's own updateAllData does the work; this method only supplies the application
        // instance as its context.
        return dbManager.updateAllData(allUpdateData);
    }
}
