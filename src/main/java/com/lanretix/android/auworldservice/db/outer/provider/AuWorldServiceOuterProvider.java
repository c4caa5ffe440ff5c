/*
 * Publishes the five tables named by the TableInfo classes through a ContentProvider under
 * AUTHORITY. A UriMatcher maps each "<table>" and "<table>/#" path to a UriMatcherCode. The CRUD
 * methods use the first path segment as the table name and add an _id clause for the numeric form.
 * Database work runs under the static sSyncObject lock on the shared
 * AuWorldServiceOuterDBOpenHelper, which prepareDBHelper obtains lazily. Inserts, deletes and
 * updates notify observers of the URI. query, insert, delete, update, applyBatch and resetDB each
 * begin with throwDontUseException, which always throws a RuntimeException; onCreate and getType
 * don't call it.
 */
package com.lanretix.android.auworldservice.db.outer.provider;

import app.logging.Logger;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBOpenHelper;
import com.lanretix.android.auworldservice.db.outer.table.AreaTableInfo;
import com.lanretix.android.auworldservice.db.outer.table.CarrierInformationTableInfo;
import com.lanretix.android.auworldservice.db.outer.table.CountryRegionTableInfo;
import com.lanretix.android.auworldservice.db.outer.table.CountrySearchInformationTableInfo;
import com.lanretix.android.auworldservice.db.outer.table.VersionTableInfo;

import java.util.ArrayList;

public class AuWorldServiceOuterProvider extends ContentProvider {
    public static final String AUTHORITY = "com.lanretix.android.auworldservice.provider.AuWorldServiceOuter";
    /**
     * The item MIME prefix is used for single-row URIs and the dir prefix for table URIs; each is
     * followed by the table name.
     */
    private static final String CONTENT_TYPE_BASE_SINGLE = "vnd.android.cursor.item/vnd." + AUTHORITY + ".";
    private static final String CONTENT_TYPE_BASE_MULTIPLE = "vnd.android.cursor.dir/vnd." + AUTHORITY + ".";

    /**
     * Static, so every provider instance in the process shares one helper, created lazily under
     * sSyncObject.
     */
    private static AuWorldServiceOuterDBOpenHelper sHelper;
    /**
     * Guards the creation of sHelper and every database operation, so provider calls run one at a
     * time.
     */
    private static Object sSyncObject = new Object();
    private UriMatcher mUriMatcher;

    /**
     * Each constant's ordinal is the code registered with the UriMatcher, and the CRUD methods
     * turn a match back into its constant with values()[code].
     */
    private enum UriMatcherCode {
        CARRIER_INFORMATION(CONTENT_TYPE_BASE_MULTIPLE + "carrier_information"),
        CARRIER_INFORMATION_ID(CONTENT_TYPE_BASE_SINGLE + "carrier_information"),
        COUNTRY_SEARCH_INFORMATION(CONTENT_TYPE_BASE_MULTIPLE + "country_search_information"),
        COUNTRY_SEARCH_INFORMATION_ID(CONTENT_TYPE_BASE_SINGLE + "country_search_information"),
        COUNTRY_REGION(CONTENT_TYPE_BASE_MULTIPLE + "country_region"),
        COUNTRY_REGION_ID(CONTENT_TYPE_BASE_SINGLE + "country_region"),
        AREA(CONTENT_TYPE_BASE_MULTIPLE + "area"),
        AREA_ID(CONTENT_TYPE_BASE_SINGLE + "area"),
        VERSION(CONTENT_TYPE_BASE_MULTIPLE + "version"),
        VERSION_ID(CONTENT_TYPE_BASE_SINGLE + "version");

        private final int code;
        /**
         * The MIME type that getType returns for this kind of URI.
         */
        private final String CONTENT_TYPE;

        UriMatcherCode(final String type) {
            this.code = this.ordinal();
            this.CONTENT_TYPE = type;
        }
    }

    @Override
    public boolean onCreate() {
        // The matcher is built before any call can use mUriMatcher; returning true reports a
        // successful start.
        createURIMatcher();
        prepareDBHelper(getContext());
        return true;
    }

    private void createURIMatcher() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Paths are taken from the TableInfo classes, so the first path segment, which later goes
        // straight to SQLiteDatabase as the table name, equals the SQLite table name.
        mUriMatcher.addURI(AUTHORITY, new CarrierInformationTableInfo().getTableName(),
                UriMatcherCode.CARRIER_INFORMATION.code);
        // "#" matches one numeric segment, so "<table>/12" gives the _ID code while "<table>/abc"
        // gives no match.
        mUriMatcher.addURI(AUTHORITY, new CarrierInformationTableInfo().getTableName() + "/#",
                UriMatcherCode.CARRIER_INFORMATION_ID.code);

        mUriMatcher.addURI(AUTHORITY, new CountrySearchInformationTableInfo().getTableName(),
                UriMatcherCode.COUNTRY_SEARCH_INFORMATION.code);
        mUriMatcher.addURI(AUTHORITY, new CountrySearchInformationTableInfo().getTableName() + "/#",
                UriMatcherCode.COUNTRY_SEARCH_INFORMATION_ID.code);

        mUriMatcher.addURI(AUTHORITY, new CountryRegionTableInfo().getTableName(),
                UriMatcherCode.COUNTRY_REGION.code);
        mUriMatcher.addURI(AUTHORITY, new CountryRegionTableInfo().getTableName() + "/#",
                UriMatcherCode.COUNTRY_REGION_ID.code);

        mUriMatcher.addURI(AUTHORITY, new AreaTableInfo().getTableName(),
                UriMatcherCode.AREA.code);
        mUriMatcher.addURI(AUTHORITY, new AreaTableInfo().getTableName() + "/#",
                UriMatcherCode.AREA_ID.code);

        mUriMatcher.addURI(AUTHORITY, new VersionTableInfo().getTableName(),
                UriMatcherCode.VERSION.code);
        mUriMatcher.addURI(AUTHORITY, new VersionTableInfo().getTableName() + "/#",
                UriMatcherCode.VERSION_ID.code);
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        throwDontUseException();
        Cursor result = null;

        synchronized (sSyncObject) {
            prepareDBHelper(getContext());

            // The helper's overridden getter may copy the bundled file first, and it throws if the
            // version isn't current.
            SQLiteDatabase db = sHelper.getReadableDatabase();
            final int uriCode = mUriMatcher.match(uri);
            switch (UriMatcherCode.values()[uriCode]) {
                case CARRIER_INFORMATION:
                case COUNTRY_SEARCH_INFORMATION:
                case COUNTRY_REGION:
                case AREA:
                case VERSION: {
                    // For a table URI, the caller's selection, arguments and sort order are passed
                    // unchanged, with no grouping or having clause.
                    result = db.query(uri.getPathSegments().get(0), projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                case CARRIER_INFORMATION_ID:
                case COUNTRY_SEARCH_INFORMATION_ID:
                case COUNTRY_REGION_ID:
                case AREA_ID:
                case VERSION_ID: {
                    // The id parsed from the last segment is ANDed with the caller's selection:
                    // ".../<table>/5" with "name = ?" becomes "(_id = 5) AND (name = ?)".
                    // selectionArgs still fill only the caller's placeholders, and an empty
                    // selection leaves just "_id = 5".
                    result = db.query(uri.getPathSegments().get(0), projection, DatabaseUtils
                                    .concatenateWhere("_id" + " = " + ContentUris.parseId(uri), selection),
                            selectionArgs, null, null, sortOrder);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Unknown URI : " + uri);
                }
            }

            if (result != null) {
                // Registering the requested URI means a notifyChange on it, or on a URI beneath
                // it, makes the cursor report a change.
                result.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }
        return result;
    }

    @Override
    public String getType(final Uri uri) {
        final int uriCode = mUriMatcher.match(uri);
        // NO_MATCH is -1, which can't index values(), so it is rejected before the switch.
        if (uriCode == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI : " + uri);
        }

        switch (UriMatcherCode.values()[uriCode]) {
            case CARRIER_INFORMATION:
                return UriMatcherCode.CARRIER_INFORMATION.CONTENT_TYPE;
            case COUNTRY_SEARCH_INFORMATION:
                return UriMatcherCode.COUNTRY_SEARCH_INFORMATION.CONTENT_TYPE;
            case COUNTRY_REGION:
                return UriMatcherCode.COUNTRY_REGION.CONTENT_TYPE;
            case AREA:
                return UriMatcherCode.AREA.CONTENT_TYPE;
            case VERSION:
                return UriMatcherCode.VERSION.CONTENT_TYPE;
            case CARRIER_INFORMATION_ID:
                return UriMatcherCode.CARRIER_INFORMATION_ID.CONTENT_TYPE;
            case COUNTRY_SEARCH_INFORMATION_ID:
                return UriMatcherCode.COUNTRY_SEARCH_INFORMATION_ID.CONTENT_TYPE;
            case COUNTRY_REGION_ID:
                return UriMatcherCode.COUNTRY_REGION_ID.CONTENT_TYPE;
            case AREA_ID:
                return UriMatcherCode.AREA_ID.CONTENT_TYPE;
            case VERSION_ID:
                return UriMatcherCode.VERSION_ID.CONTENT_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI : " + uri);
        }
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throwDontUseException();
        Uri result;
        synchronized (sSyncObject) {
            prepareDBHelper(getContext());

            final SQLiteDatabase db = sHelper.getWritableDatabase();
            final int uriCode = mUriMatcher.match(uri);
            switch (UriMatcherCode.values()[uriCode]) {
                case CARRIER_INFORMATION:
                case COUNTRY_SEARCH_INFORMATION:
                case COUNTRY_REGION:
                case AREA:
                case VERSION:
                case CARRIER_INFORMATION_ID:
                case COUNTRY_SEARCH_INFORMATION_ID:
                case COUNTRY_REGION_ID:
                case AREA_ID:
                case VERSION_ID:
                    // Table and id URIs both insert into the table named by the first segment, and
                    // an id in the URI is ignored. The new row id is appended to the given URI, so
                    // ".../<table>" plus row 7 gives ".../<table>/7". insertOrThrow throws
                    // SQLException on failure instead of returning -1.
                    result = ContentUris.withAppendedId(uri,
                            db.insertOrThrow(uri.getPathSegments().get(0),
                                    null, values));

                    // Reached only after a successful insert, while the lock is still held.
                    notifyChange(uri);
                    break;
                default: {
                    throw new IllegalArgumentException("Unknown URI : " + uri);
                }
            }
        }
        return result;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throwDontUseException();
        int result = 0;
        synchronized (sSyncObject) {
            prepareDBHelper(getContext());

            final SQLiteDatabase db = sHelper.getWritableDatabase();
            final int uriCode = mUriMatcher.match(uri);
            switch (UriMatcherCode.values()[uriCode]) {
                case CARRIER_INFORMATION:
                case COUNTRY_SEARCH_INFORMATION:
                case COUNTRY_REGION:
                case AREA:
                case VERSION: {
                    result = db
                            .delete(uri.getPathSegments().get(0), selection, selectionArgs);
                    break;
                }
                case CARRIER_INFORMATION_ID:
                case COUNTRY_SEARCH_INFORMATION_ID:
                case COUNTRY_REGION_ID:
                case AREA_ID:
                case VERSION_ID: {
                    // Uses the same id concatenation as query, so an id that matches no row
                    // deletes nothing and returns 0.
                    result = db.delete(uri.getPathSegments().get(0),
                            DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri),
                                    selection), selectionArgs);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Unknown URL : " + uri);
                }
            }

            // Observers are notified even when no row was deleted.
            notifyChange(uri);
        }
        return result;
    }

    @Override
    public int update(final Uri uri, ContentValues values, final String selection,
            final String[] selectionArgs) {
        throwDontUseException();
        int result = 0;
        synchronized (sSyncObject) {
            prepareDBHelper(getContext());

            final SQLiteDatabase db = sHelper.getWritableDatabase();

            if (values == null) {
                values = new ContentValues();
            }

            final int uriCode = mUriMatcher.match(uri);
            switch (UriMatcherCode.values()[uriCode]) {
                case CARRIER_INFORMATION:
                case COUNTRY_SEARCH_INFORMATION:
                case COUNTRY_REGION:
                case AREA:
                case VERSION: {
                    // Returns the number of rows SQLiteDatabase reports as changed; a null
                    // selection applies to all rows.
                    result = db.update(uri.getPathSegments().get(0), values, selection,
                            selectionArgs);
                    break;
                }
                case CARRIER_INFORMATION_ID:
                case COUNTRY_SEARCH_INFORMATION_ID:
                case COUNTRY_REGION_ID:
                case AREA_ID:
                case VERSION_ID: {
                    result = db.update(uri.getPathSegments().get(0), values,
                            DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri),
                                    selection), selectionArgs);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Unknown URI : " + uri);
                }
            }

            // Sent even when the update changed zero rows.
            notifyChange(uri);
        }
        return result;
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(
            @NonNull final ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        throwDontUseException();
        ContentProviderResult[] result = null;
        synchronized (sSyncObject) {
            prepareDBHelper(getContext());

            // The batch's operations call back into this provider's insert, update and delete,
            // which reuse the same helper connection, so they all run inside the transaction begun
            // below.
            final SQLiteDatabase db = sHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                // Each operation re-enters sSyncObject on the same thread, which Java monitors
                // allow, so the nested calls don't deadlock.
                result = super.applyBatch(operations);
                // Reached only if every operation returned normally; otherwise endTransaction in
                // the finally block rolls the whole batch back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }

    private void notifyChange(final Uri uri) {
        Logger.info("do notify:" + uri);
        // A null observer means every observer registered for the URI, or for URIs beneath it, is
        // told of the change.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private static void throwDontUseException() {
        // The message is "Do not use " followed by the simple name of this class.
        throw new RuntimeException(
                "Do not use " + AuWorldServiceOuterProvider.class.getSimpleName());
    }

    private static void prepareDBHelper(final Context context) {
        // Uses the same lock as the CRUD methods; since sHelper is static, only the Context of the
        // first call reaches the helper.
        synchronized (sSyncObject) {
            if (sHelper == null) {
                sHelper = AuWorldServiceOuterDBOpenHelper.getInstance(context);
            }
        }
    }

    public static boolean resetDB(final Context context) {
        throwDontUseException();
        synchronized (sSyncObject) {
            prepareDBHelper(context);
            // The helper also clears its initialized flag here, so the next open recopies the
            // bundled file.
            return sHelper.deleteDBFile();
        }
    }
}
