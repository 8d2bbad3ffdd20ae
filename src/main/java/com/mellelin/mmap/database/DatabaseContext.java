/*
 * Redirects database files to a scdatabase folder on external storage by overriding how a wrapped
 * Context resolves and opens databases. openOrCreateDatabase asks getDatabasePath for the file.
 * Any null from it, when no card is mounted or the file could not be created, is handed on to
 * SQLiteDatabase.openOrCreateDatabase.
 */
package com.mellelin.mmap.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) { 

        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Log.e("SD卡管理",  "SD卡不存在，请加载SD卡");
            return null;
        }

        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = sdcardPath + "/scdatabase";
        String dbFilePath = path + "/" + name;
        File dbp = new File(path);
        // The folder must exist first, since createNewFile fails with an IOException when the
        // parent directory is missing.
        if (!dbp.exists()) {
            dbp.mkdirs();
        }
        
        boolean isFileCreateSuccess = false;
        File dbf = new File(dbFilePath);
        if (!dbf.exists()) {
            try {
                isFileCreateSuccess = dbf.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else
            isFileCreateSuccess = true;

        if (isFileCreateSuccess)
            return dbf;
        else
            return null;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
            SQLiteDatabase.CursorFactory factory) {
        // The mode argument is ignored; only the resolved file and the factory are passed on.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

}
