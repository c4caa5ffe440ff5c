/*
 * Supplies a SQLite database that is filled by copying a bundled asset file rather than by running
 * SQL. onCreate, onUpgrade and onDowngrade only clear mInitialized. When the flag is clear, the
 * overridden getReadableDatabase and getWritableDatabase open the file, let checkInitialized
 * overwrite it from assets and call UpdateTask.prepareReserveData, then open it again. They throw
 * unless the copy succeeded and the file's version equals DB_VERSION. One helper is shared through
 * getInstance; checkInitialized and deleteDBFile lock on it and the getters are synchronized, so
 * on that instance a copy, an open and a delete don't overlap.
 */
package com.lanretix.android.auworldservice.db.outer;

import app.logging.AuUtils;
import app.logging.Logger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanretix.android.auworldservice.application.AuWorldService;
import com.lanretix.android.auworldservice.update.UpdateTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AuWorldServiceOuterDBOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "AuWorldServiceOuterDBOpenHelper";
    /**
     * The name of the database in the app's database directory; the asset it is filled from is
     * DB_FILE_NAME.
     */
    private static final String DB_NAME = "au_world_service_outer.db";
    private static final String DB_FILE_NAME = "au_world_service.db";
    /**
     * Both checkVersion overloads compare a file's user_version with this value.
     */
    private static final int DB_VERSION = 8;
    private static AuWorldServiceOuterDBOpenHelper sInstance = null;

    private String mDBPath;
    private Context mContext;
    /**
     * Starts true, so an existing, current file is used as it is; the open callbacks and
     * deleteDBFile set it false, and a successful copy sets it back.
     */
    private boolean mInitialized = true;

    /**
     * Lazily creates the one shared helper; the Context of the first call is the one kept for the
     * database path, deletion and prepareReserveData.
     */
    public static AuWorldServiceOuterDBOpenHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AuWorldServiceOuterDBOpenHelper(context);
        }
        return sInstance;
    }

    private AuWorldServiceOuterDBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
        mDBPath = context.getDatabasePath(DB_NAME).getAbsolutePath();
    }

    private void checkInitialized(SQLiteDatabase db) {
        // If copyDatabase throws IOException, the error is only logged and mInitialized stays
        // false, so the calling getter then throws "Not initialized Error".
        synchronized (this) {
            if (!mInitialized) {
                try {
                    copyDatabase(db);
                    // Runs only after copyDatabase returned without an exception.
                    UpdateTask.prepareReserveData(mContext, true);
                    mInitialized = true;
                } catch (IOException e) {
                    Logger.verboseWithException("db copy failed", e);
                }
            }
        }
    }

    public static boolean checkVersion(Context context, String path) {
        boolean result = false;
        try {
            // Opens the file at path separately from the helper's own connection and closes it
            // after reading the version; a SQLite error counts as a mismatch.
            SQLiteDatabase db = context.openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
            if (db.getVersion() == DB_VERSION) {
                result = true;
            }
            db.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void copyDatabase(SQLiteDatabase db) throws IOException {
        // The helper's connection is closed first so the file isn't open while it is overwritten;
        // the getter that called this opens it again afterwards.
        db.close();
        //コピー元
        InputStream input = AuWorldService.getInstance().getAssets().open(DB_FILE_NAME);
        //コピー先
        OutputStream output = new FileOutputStream(mDBPath);
        Logger.info("db path = " + mDBPath);

        //内容コピー
        AuUtils.copyStream(input, output);

        //各ストリームを閉じる
        output.flush();
        output.close();
        input.close();
    }

    public boolean deleteDBFile() {
        synchronized (this) {
            // Closing first lets Context.deleteDatabase remove the file. mInitialized false makes
            // the next open copy the asset.
            close();
            boolean deleteResult = mContext.deleteDatabase(DB_NAME);
            mInitialized = false;
            return deleteResult;
        }
    }
    public int getDbVersion(){
        // Goes through the overridden getter, so this can trigger the asset copy, and a version
        // mismatch throws rather than returning -1.
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            return db.getVersion();
        }
        return -1;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // コピーが行われることがあるため、もし存在しなければ作成する
        // 未コピー状態より呼び出されることがあることを考慮
        checkInitialized(super.getReadableDatabase());
        // Opens again because a copy may have closed the first connection; this read path also
        // hands back a writable connection.
        SQLiteDatabase readableDatabase = super.getWritableDatabase();

        if (!mInitialized) {
            throw new RuntimeException("Not initialized Error. getWritableDatabase");
        }

        // Any version other than DB_VERSION is rejected: a file reporting 7 throws here, while 8
        // passes.
        if (!checkVersion(readableDatabase)) {
            throw new RuntimeException("Version is not valid. getWritableDatabase");
        }

        return readableDatabase;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // コピーが行われることがあるため、もし存在しなければ作成する
        // 未コピー状態より呼び出されることがあることを考慮
        checkInitialized(super.getWritableDatabase());
        // Same sequence as getReadableDatabase: open, copy if uninitialized, reopen, then verify.
        SQLiteDatabase writableDatabase = super.getWritableDatabase();

        if (!mInitialized) {
            throw new RuntimeException("Not initialized Error. getWritableDatabase");
        }

        if (!checkVersion(writableDatabase)) {
            throw new RuntimeException("Version is not valid. getWritableDatabase");
        }

        return writableDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No tables are created here; clearing the flag makes the caller's getter replace the new
        // empty file with the bundled asset.
        mInitialized = false;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info("onDowngrade old:" + oldVersion + ", newVersion:" + newVersion);
        // Overriding this replaces SQLiteOpenHelper's default downgrade exception with a fresh
        // copy from assets.
        mInitialized = false;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info("onUpgrade old:" + oldVersion + ", newVersion:" + newVersion);
        // An upgrade isn't migrated; the file is recopied from assets instead.
        if (oldVersion < newVersion) {
            mInitialized = false;
        }
    }

    public void prepareDBFile() {
        // Called only for its side effect; the connection it opens stays open inside the helper.
        getWritableDatabase();
    }

    public void setDbVersion(int version){
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // The getters require DB_VERSION, so any other value set here makes later getter calls
            // throw for as long as that value stays in the file.
            db.setVersion(version);
        }
    }


    public boolean checkVersion(SQLiteDatabase db) {
        boolean result = false;
        try {
            // Reads the user_version of a connection that is already open; unlike the static
            // overload, it opens and closes nothing.
            if (db.getVersion() == DB_VERSION) {
                result = true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return result;
    }
}
