/*
 * Drives TileCacheDBManager on Robolectric's mounted external storage. A blank database with a
 * seed row gives the table size, table prefix, map config and full extent. Tiles go into per-level
 * tables split by row and column, and each read raises a stored freq count. Space is freed by that
 * count, by emptying everything, or by renewing the file while the same manager keeps working.
 */
package com.mellelin.mmap.helper;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TileCacheDBManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Date time = new Date(1700000000000L);
    private TileCacheDBManager cache;

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cache = new TileCacheDBManager(app, "cache.db");
    }

    private Tile tile(int row, int col) {
        // The last byte is the row cast to byte, so tiles in different rows hold different data.
        return new Tile(12, row, col, new byte[] {1, 2, (byte) row}, time);
    }

    private static long count(String path, String sql) {
        // A separate read-only connection, so the counts show what the manager has actually
        // written to the file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.longForQuery(db, sql, null);
        } finally {
            db.close();
        }
    }

    @Test
    public void copiesBlankDatabaseThenCachesAndReadsTiles() {
        File file = new File(Environment.getExternalStorageDirectory(), app.getApplicationInfo().name + "/sctiledatabase/cache.db");
        assertEquals(file.getPath(), cache.getDBFilePath());
        assertEquals(150, cache.getTileTableSize());
        assertEquals("SCTILE", cache.getTileTableNameQZ());
        assertTrue(cache.getTileMapCacheConfigInfo().contains("\"LODInfos\""));
        assertEquals("96.8064823,25.68096106,109.1252279,34.75215408", cache.getTileMapFullExtent());
        // The size is in whole megabytes; the integer divisions drop any remainder.
        assertEquals(file.length() / 1024 / 1024, cache.getCacheFileSize());

        assertTrue(cache.addOfflineCacheFile(tile(650, 400), 50));
        // The table name follows from the table size of 150: row 650 / 150 = 4 and column 400 /
        // 150 = 2, giving R4 and C2.
        assertEquals(1, count(file.getPath(), "select count(*) from SCTILE_L12_C2_R4"));
        Tile read = cache.getOfflineCacheFile(12, 650, 400);
        assertArrayEquals(new byte[] {1, 2, (byte) 650}, read.getTile());
        assertEquals(time, read.getTime());
        // Each read returns the raised count: the first read gives 2 and the next gives 3.
        assertEquals(2, read.getFreq());
        assertEquals(3, cache.getOfflineCacheFile(12, 650, 400).getFreq());
    }

    @Test
    public void updatesStoredTilesAndRefusesWhenFull() {
        cache.addOfflineCacheFile(tile(1, 1), 50);
        Tile read = cache.getOfflineCacheFile(12, 1, 1); // freq 2
        read.setTile(new byte[] {9});
        read.setTime(new Date(time.getTime() + 60000));
        assertTrue(cache.updateFreqOnCache(read));
        Tile updated = cache.getOfflineCacheFile(12, 1, 1);
        assertArrayEquals(new byte[] {9}, updated.getTile());
        assertEquals(read.getTime(), updated.getTime());
        assertEquals(4, updated.getFreq()); // stored 2 + 1, then this read

        // With 0 as the size argument the tile is refused: the call returns false, shows a toast
        // and stores nothing.
        assertFalse(cache.addOfflineCacheFile(tile(2, 2), 0));
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(cache.getOfflineCacheFile(12, 2, 2));
    }

    @Test
    public void releasesRarelyReadTilesThenAllThenResetsTheFile() {
        cache.addOfflineCacheFile(tile(1, 1), 50);
        cache.addOfflineCacheFile(tile(300, 1), 50); // another table
        // Only tile 1,1 is read, so releaseDBSpace drops the never-read tile in table R2 (300 /
        // 150 = 2) and keeps this one.
        for (int i = 0; i < 3; i++) {
            cache.getOfflineCacheFile(12, 1, 1);
        }
        assertTrue(cache.releaseDBSpace());
        assertNull(cache.getOfflineCacheFile(12, 300, 1));
        assertNotNull(cache.getOfflineCacheFile(12, 1, 1));
        assertTrue(cache.releaseAllDBSpace());
        assertNull(cache.getOfflineCacheFile(12, 1, 1));

        String path = cache.getDBFilePath();
        // The file is renewed at the same path with no tile tables, and it can still be opened.
        assertTrue(cache.deleteDBFile());
        assertEquals(0, count(path, "select count(*) from sqlite_master where name like 'SCTILE_L%'"));
        // the same manager goes on with the renewed file
        assertTrue(cache.addOfflineCacheFile(tile(1, 1), 50));
        // Tile tables are created again on the first add after the renewal.
        assertEquals(1, count(path, "select count(*) from SCTILE_L12_C0_R0"));
        assertTrue(cache.releaseAllDBSpace());
        cache.closeDB();
        // A new manager on the renewed file still reads 150, so the renewal keeps the seed row.
        assertEquals(150, new TileCacheDBManager(app, "cache.db").getTileTableSize());
    }

    @Test
    public void helperDatabaseHasTheSeedRowAndCachesTiles() {
        // The constructor without a file name uses a helper database that carries the same seed
        // row.
        TileCacheDBManager shared = new TileCacheDBManager(app);
        assertEquals(150, shared.getTileTableSize());
        assertEquals("SCTILE", shared.getTileTableNameQZ());
        assertTrue(shared.addOfflineCacheFile(tile(5, 5), 50));
        assertArrayEquals(tile(5, 5).getTile(), shared.getOfflineCacheFile(12, 5, 5).getTile());
    }
}
