/*
 * Shows that DatabaseContext puts databases in an scdatabase folder on external storage while it
 * is mounted, and that getDatabasePath gives null once storage is removed.
 */
package com.mellelin.mmap.database;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseContextTest {

    @Test
    public void databasesLiveInScdatabaseOnExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DatabaseContext context = new DatabaseContext(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = context.openOrCreateDatabase("x.db", 0, null);
        db.execSQL("create table t(a)");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "scdatabase/x.db").getPath(), db.getPath());
        db.close();

        // The same context sees the change, so the storage state is checked on each call and not
        // only when the context is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(context.getDatabasePath("y.db"));
    }
}
