/*
 * Writes one tile's expiry and cache times through TimeCache and reads them back by cache name,
 * level, row and column. Reading a tile that was never written gives null, whether or not the
 * row's folder exists.
 */
package com.mellelin.mmap.helper;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeCacheTest {

    @Test
    public void writtenTimesReadBackAndMissingTilesGiveNull() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // The two times differ, so reading them back swapped would fail.
        Date expires = new Date(1700000123000L);
        Date from = new Date(1699990000000L);
        assertTrue(TimeCache.writeTimeCache(app, "cache", 12, 650, 400, expires, from));
        TimeCache read = TimeCache.getTimeCache(app, "cache", 12, 650, 400);
        assertEquals(expires, read.getExpirationTime());
        assertEquals(from, read.getCacheTime());
        assertNull(TimeCache.getTimeCache(app, "cache", 12, 650, 401)); // folder but no file
        assertNull(TimeCache.getTimeCache(app, "cache", 12, 651, 400)); // no folder
    }
}
