package com.lanretix.android.auworldservice.db.outer;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lanretix.android.auworldservice.StandInUpdate;

@RunWith(RobolectricTestRunner.class)
public class AuWorldServiceOuterDBOpenHelperTest {

    @Test
    public void databaseOfAnotherVersionIsReplacedByTheAsset() throws Exception {
        // The helper is kept for the process; this test has a fresh data folder.
        StandInUpdate.resetStores();
        Context context = RuntimeEnvironment.getApplication();

        // A new database is the asset: its version rows are there, not yet filled.
        assertEquals(0, AuWorldServiceOuterDBManagerHelper.getDataVersion(DataType.AreaInfo));
        AuWorldServiceOuterDBManager manager = new AuWorldServiceOuterDBManager(context);
        ContentValues values = new ContentValues();
        values.put("area_name", "local");
        manager.insert(DataType.AreaInfo.getTableInfo(), values);

        AuWorldServiceOuterDBOpenHelper helper = AuWorldServiceOuterDBOpenHelper.getInstance(context);
        helper.setDbVersion(7);
        helper.close();

        // Opened again, the file of version 7 is replaced by the asset.
        assertEquals(8, helper.getDbVersion());
        Cursor cursor = manager.query(DataType.AreaInfo.getTableInfo(), null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }
}
