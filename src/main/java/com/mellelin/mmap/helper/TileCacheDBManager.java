/*
 * Stores map tile images in a SQLite cache that is split across many tables, and reads, writes,
 * counts and prunes them. Each tile call first maps (level, row, col) to a table name, built from
 * the prefix and block size in TILEMAP_CONFIG row 1, and then queries or writes that table through
 * mDB. Reading a tile raises its FREQ, and releaseDBSpace later deletes rows whose FREQ is at most
 * a per-instance counter, so rarely read tiles go first. mDB must be opened by a constructor or by
 * deleteDBFile before any tile method runs. The table list used for pruning is built on the first
 * release and replaced only by getTablesName or cleared by deleteDBFile.
 */
package com.mellelin.mmap.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.mellelin.mmap.commons.Util;
import com.mellelin.mmap.database.SQLiteDBHelper;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TileCacheDBManager {

	/**
	 * Config table that is always read at row id 1; its MAXROWORCOL, TABLENAME, CONFIG and
	 * FULLEXTENT columns drive table naming or are returned to callers.
	 */
	private static final String TILEMAP_CONFIG_TABLENAME = "TILEMAP_CONFIG";
	private SQLiteDBHelper mDBHelper;
	private SQLiteDatabase mDB;
	private ArrayList<String> _tablesname = null;
	private final Context _context;
	// 地图切片数据库中表的命名标识符
	private String _tileTableNameQZ = "";
	/**
	 * Counts releaseDBSpace calls on this instance and serves as that method's FREQ threshold, so
	 * each call prunes more rows than the last.
	 */
	private int _releaseCount = 0;
	/**
	 * File name up to its first dot, e.g. "city.db" gives "city"; it keys the TimeCache calls and
	 * stays empty with the one-argument constructor.
	 */
	private String _tileName = "";
	/**
	 * Size in whole megabytes, truncated by integer division: 1,572,864 bytes gives 1.
	 */
	private long _dbfilesize = 0;
	private boolean _cachesuccess = true;

	/**
	 * Uses the shared helper's readable database instead of a tile file, so _tileName stays empty.
	 */
	public TileCacheDBManager(Context context) {

		this.mDBHelper = SQLiteDBHelper.Instance(context);
		this.mDB = this.mDBHelper.getReadableDatabase();
		_tileTableNameQZ = "";
		_releaseCount = 0;
		_context = context;
	}

	public TileCacheDBManager(Context context, String tileFileName) {
		_context = context;
		_tileTableNameQZ = "";
		_releaseCount = 0;
		int nIndex = tileFileName.indexOf(".");
		if (nIndex < 0) {
			_tileName = tileFileName;
		} else {
			_tileName = tileFileName.substring(0, nIndex);
		}

		String strDbDir = "";
		boolean bExist = false;
		// Without a root path the constructor returns before mDB is opened, and mDB stays null.
		String appRootDir = Util.getAppRootPath(context.getApplicationInfo().name);
		if (appRootDir == null || appRootDir.length() == 0) {
			Log.e("SD卡管理", "SD卡不存在，请加载SD卡");
			return;
		} else {
			strDbDir = appRootDir + "/sctiledatabase/";

			String strDbName = tileFileName;
			String strDbFullFileName = strDbDir + strDbName;
			String strDbFullDirName = strDbDir;
			bExist = true;

			File pDir = new File(strDbFullDirName);
			if (!pDir.exists()) {
				pDir.mkdirs();
			}

			// 缓存文件不存在时从assets复制空白切片库
			File pFile = new File(strDbFullFileName);
			if (!pFile.exists()) {
				bExist = false;
				try {
					InputStream fin = context.getAssets().open("itile.db");
					if (fin != null) {
						if (Util.CopyFile(fin, strDbFullFileName) > 0) {
							bExist = true;
							Log.i("TileCacheManager", String.format("copy file %s susccessful!", strDbFullFileName));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// bExist is true when the file already existed or the copy reported a positive count;
			// only then is the database opened and its size recorded.
			if (bExist) {
				_dbfilesize = pFile.length() / 1024 / 1024;
				_cachesuccess = true;
				mDB = SQLiteDatabase.openOrCreateDatabase(pFile, null);
			} else {
				Log.e("创建缓存文件", "创建缓存文件失败");
				_cachesuccess = false;
			}

		}
	}

	public long getCacheFileSize() {
		if (mDB != null && mDB.getPath() != null && mDB.getPath().length() > 0) {
			File ff = new File(mDB.getPath());
			_dbfilesize = ff.length() / 1024 / 1024;
		}
		return _dbfilesize;
	}

	public boolean getCacheSuccess() {
		return _cachesuccess;
	}

	public String getDBFilePath() {
		return mDB.getPath();
	}

	/**
	 * Returns the stored tile with its FREQ raised by one. It returns null when no table name can
	 * be built, when no row matches, or when the query or the RTIME parse throws.
	 */
	public Tile getOfflineCacheFile(int level, int row, int col) {
		String querySql = "";
		Tile tile = null;
		Cursor c = null;
		boolean bFound = false;
		int freq = 0;
		String tablename = getTileTableName(level, row, col);
		if (tablename == null || tablename.length() < 1) {
			return null;
		}
		try {
			querySql = String.format("select TILES,RTIME,FREQ from %s where L = ? and R = ? and C = ?", tablename);
			c = mDB.rawQuery(querySql, new String[] { String.valueOf(level), String.valueOf(row), String.valueOf(col) });
			if (c.getCount() < 1) {
				return null;
			}
			if (c.moveToFirst()) {
				byte[] btile = c.getBlob(c.getColumnIndex("TILES"));
				String strRTime = c.getString(c.getColumnIndex("RTIME"));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// RTIME must be text in yyyy-MM-dd HH:mm:ss form; any other form, or a null value,
				// makes parse throw and the method return null.
				Date dtRTime = sdf.parse(strRTime);
				tile = new Tile(level, row, col, btile, dtRTime);
				freq = c.getInt(c.getColumnIndex("FREQ"));
				bFound = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {

			if (c != null) {
				c.close();
			}
		}
		// 每次读取切片时增加其使用频率
		if (bFound) {
			try {
				ContentValues cv = new ContentValues();
				++freq;
				cv.put("freq", freq);
				int updatecount = mDB.update(tablename, cv, "l = ? and r = ? and c = ?", new String[] { String.valueOf(level), String.valueOf(row), String.valueOf(col) });
				// The tile's freq is set only after the row has changed, e.g. a stored FREQ of 3
				// gives a tile with freq 4; if the update fails, the tile comes back with freq 0.
				if (updatecount > 0) {
					tile.setFreq(freq);
					Log.i("getOfflineCacheFile", String.format("tile(%s,%s,%s) old freq is %s,new freq is %s", level, row, col, freq - 1, freq));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tile;
	}

	/**
	 * Freq 0 inserts a new row with FREQ 1; any other value replaces the row's bytes, time and
	 * FREQ, so freq 4 becomes 5. The results of insert and update are not checked, so true means
	 * only that nothing threw. A null time throws in format and gives false.
	 */
	public boolean updateFreqOnCache(Tile tile) {
		String tablename = getTileTableName(tile.getLevel(), tile.getRow(), tile.getColumn());
		if (tablename == null || tablename.length() < 1) {
			return false;
		}
		boolean bRet = true;
		try {
			if (tile.getFreq() == 0) {
				ContentValues cv = new ContentValues();
				cv.put("l", tile.getLevel());
				cv.put("r", tile.getRow());
				cv.put("c", tile.getColumn());
				cv.put("rtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tile.getTime()));
				cv.put("tiles", tile.getTile());
				cv.put("freq", 1);
				mDB.insert(tablename, null, cv);
			} else {
				ContentValues cv = new ContentValues();
				cv.put("tiles", tile.getTile());
				cv.put("rtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tile.getTime()));
				cv.put("freq", tile.getFreq() + 1);
				mDB.update(tablename, cv, "l = ? and r = ? and c = ?",
						new String[] { String.valueOf(tile.getLevel()), String.valueOf(tile.getRow()), String.valueOf(tile.getColumn()) });
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return bRet;

	}

	/**
	 * Refuses the tile when the file is already at or above nMaxCacheSize megabytes; e.g. a 100 MB
	 * file with a limit of 100 is refused with a Toast. Freq 0 inserts a row, while any other freq
	 * rewrites the bytes and time but leaves FREQ as stored.
	 */
	public boolean addOfflineCacheFile(Tile tile, long nMaxCacheSize) {
		String tablename = getTileTableName(tile.getLevel(), tile.getRow(), tile.getColumn());
		if (tablename == null || tablename.length() < 1) {
			return false;
		}
		File ff = new File(mDB.getPath());
		long sizeMB = ff.length() / 1024 / 1024;
		Log.i("addOfflineCacheFile", String.format("dbfile size is %s MB", sizeMB));
		if (nMaxCacheSize <= sizeMB) {
			Toast.makeText(_context, "地图缓存已满，请手工清除缓存或调整缓存大小，否则将不再缓存！", Toast.LENGTH_LONG).show();
			return false;
		}
		boolean bRet = true;
		try {
			if (tile.getFreq() == 0) {
				ContentValues cv = new ContentValues();
				cv.put("l", tile.getLevel());
				cv.put("r", tile.getRow());
				cv.put("c", tile.getColumn());
				cv.put("rtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tile.getTime()));
				cv.put("tiles", tile.getTile());
				cv.put("freq", 1);
				long lId = mDB.insert(tablename, null, cv);
				// 插入失败时表可能不存在，建表后重试
				if (lId < 0) {
					Log.i("addOfflineCacheFile", "创建表：" + tablename);
					// The retry uses the same values, and its result is only logged, so the method
					// still returns true.
					if (createTileTable(tablename)) {
						lId = mDB.insert(tablename, null, cv);
						if (lId > 0) {
							Log.i("addOfflineCacheFile", "重新插入成功！");
						}
					}
				}
			} else {
				ContentValues cv = new ContentValues();
				cv.put("tiles", tile.getTile());
				cv.put("rtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tile.getTime()));
				mDB.update(tablename, cv, "l = ? and r = ? and c = ?",
						new String[] { String.valueOf(tile.getLevel()), String.valueOf(tile.getRow()), String.valueOf(tile.getColumn()) });
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return bRet;
	}

	private boolean createTileTable(String tableName) {
		// The name is upper-cased here; SQLite table names ignore case, so inserts that use the
		// original spelling reach this table. FREQ defaults to 0, and TOTIME is never written by
		// this class.
		String createTableSql = "CREATE TABLE IF NOT EXISTS " + tableName.toUpperCase()
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT,L INTEGER,R INTEGER,C INTEGER,TILES BLOB,RTIME DATETIME,TOTIME DATETIME,FREQ INTEGER DEFAULT(0));";
		try {
			mDB.execSQL(createTableSql);
			Log.i("TileCacheDBManager", "create table " + tableName + " success!!!!!!!!!!!!!!!!!!!!!");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 切片按行列分块存放在不同的表中，每块大小由配置表的MAXROWORCOL决定
	private String getTileTableName(int level, int row, int col) {
		try {
			int tableSize = getTileTableSize();
			// 0 means the config row or column was missing or the read threw, so a block size of
			// 300 is used.
			if (tableSize == 0)
				tableSize = 300;
			_tileTableNameQZ = getTileTableNameQZ();
			// Integer division rounds toward zero, so row 650 with size 300 gives block 2.
			// Row -1 falls in block 0, like row 0.
			int R = row / tableSize;
			int C = col / tableSize;
			// Column comes before row in the name: prefix T, level 12, row 650, col 10 with size
			// 300 gives T_L12_C0_R2.
			String strTileTableName = String.format("%s_L%s_C%s_R%s", _tileTableNameQZ, level, C, R);
			return strTileTableName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads MAXROWORCOL from config row 1 and returns 0 when the row is absent or the query
	 * throws.
	 */
	public int getTileTableSize() {
		String querySql = "";
		int tableSize = 0;
		Cursor c = null;
		querySql = String.format("select maxroworcol from %s where id = 1", TILEMAP_CONFIG_TABLENAME);
		try {
			c = mDB.rawQuery(querySql, null);
			if (c.getCount() < 1) {
				return 0;
			}
			if (c.moveToNext()) {
				tableSize = c.getInt(c.getColumnIndex("MAXROWORCOL"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {

			if (c != null) {
				c.close();
			}
		}
		return tableSize;
	}

	/**
	 * Returns the TABLENAME prefix from config row 1, or null when the row is absent or the query
	 * throws; getTileTableName queries it again on every tile call.
	 */
	public String getTileTableNameQZ() {
		String querySql = "";
		String tablename = "";
		Cursor c = null;
		querySql = String.format("select tablename from %s where id = 1", TILEMAP_CONFIG_TABLENAME);
		try {
			c = mDB.rawQuery(querySql, null);
			if (c.getCount() < 1) {
				return null;
			}
			if (c.moveToNext()) {
				tablename = c.getString(c.getColumnIndex("TABLENAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {

			if (c != null) {
				c.close();
			}
		}
		return tablename;
	}

	/**
	 * Returns the CONFIG text of row 1 unparsed, or null when the row is absent or the query
	 * throws.
	 */
	public String getTileMapCacheConfigInfo() {
		String querySql = "";
		String strConfig = "";
		Cursor c = null;
		querySql = String.format("select config from %s where id = 1", TILEMAP_CONFIG_TABLENAME);
		try {
			c = mDB.rawQuery(querySql, null);
			if (c.getCount() < 1) {
				return null;
			}
			if (c.moveToNext()) {
				strConfig = c.getString(c.getColumnIndex("CONFIG"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {

			if (c != null) {
				c.close();
			}
		}
		return strConfig;
	}

	/**
	 * Follows the same pattern for FULLEXTENT, except that errors return null without printing a
	 * stack trace.
	 */
	public String getTileMapFullExtent() {
		String querySql = "";
		String strFullExtent = "";
		Cursor c = null;
		querySql = String.format("select FULLEXTENT from %s where id = 1", TILEMAP_CONFIG_TABLENAME);
		try {
			c = mDB.rawQuery(querySql, null);
			if (c.getCount() < 1) {
				return null;
			}
			if (c.moveToNext()) {
				strFullExtent = c.getString(c.getColumnIndex("FULLEXTENT"));
			}
		} catch (Exception e) {
			return null;
		} finally {

			if (c != null) {
				c.close();
			}
		}
		return strFullExtent;
	}

	/**
	 * Fills _tablesname with the tile tables whose names match prefix_L<n>_C<n>_R<n>, e.g.
	 * T_L12_C0_R2 but not T_L12_C0. Returns false only when the database has no tables at all or
	 * the query throws; a database with tables but no matching names gives true and an empty list.
	 * The prefix goes into the regex unescaped.
	 */
	public boolean getTablesName() {
		Cursor c = null;
		try {
			c = mDB.rawQuery("SELECT name FROM sqlite_master WHERE type='table' order by name", null);
			if (c.getCount() < 1) {
				return false;
			}
			_tablesname = new ArrayList<String>();
			_tileTableNameQZ = getTileTableNameQZ();
			while (c.moveToNext()) {
				String name = c.getString(c.getColumnIndex("name"));
				if (name.matches(String.format("%s_L\\d+_C\\d+_R\\d+", _tileTableNameQZ))) {
					_tablesname.add(name);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {

			if (c != null) {
				c.close();
			}
		}

		return true;
	}

	// 每次释放时删除使用频率不超过释放次数的切片
	public boolean releaseDBSpace() {
		Log.i("releaseDBSpace", "begin releasing...");
		if (_tablesname == null) {
			// The list is built once, so tables that addOfflineCacheFile creates afterwards are
			// not pruned until the list is rebuilt.
			if (!getTablesName()) {
				return false;
			}
		}
		if (_tablesname == null) {
			return false;
		}
		try {
			// The counter rises before the deletes, so the first call removes rows with FREQ 1 or
			// less and the second rows with FREQ 2 or less; it rises even when the deletes then
			// fail.
			++_releaseCount;
			// All tables are pruned in one transaction, so one failing delete rolls back the
			// others.
			mDB.beginTransaction();
			for (int i = 0; i < _tablesname.size(); ++i) {
				String tableName = _tablesname.get(i);
				Log.i("releaseDBSpace", String.format("releasing table %s ...", tableName));
				mDB.delete(tableName, "FREQ <= ?", new String[] { String.valueOf(_releaseCount) });
			}
			mDB.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			mDB.endTransaction();
			Log.i("releaseDBSpace", "VACUUM......");
			// VACUUM runs after endTransaction because SQLite refuses it inside a transaction; it
			// rebuilds the file so that getCacheFileSize reports the freed space.
			mDB.execSQL("VACUUM");
		}
	}

	public boolean releaseAllDBSpace() {
		Log.i("releaseAllDBSpace", "begin releasing...");
		if (_tablesname == null) {
			if (!getTablesName()) {
				return false;
			}
		}
		if (_tablesname == null) {
			return false;
		}
		try {
			mDB.beginTransaction();
			for (int i = 0; i < _tablesname.size(); ++i) {
				String tableName = _tablesname.get(i);
				Log.i("releaseAllDBSpace", String.format("releasing table %s ...", tableName));
				// A null where clause removes every row, whatever its FREQ.
				mDB.delete(tableName, null, null);

				// 恢复表的主键为初始值
				String resetIdSql = "update sqlite_sequence set seq=0 where name=?";
				// Resets the AUTOINCREMENT counter so new rows start again at ID 1;
				// sqlite_sequence holds the name as created, which matches the name read from
				// sqlite_master.
				mDB.execSQL(resetIdSql, new Object[] { tableName });

			}
			mDB.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			mDB.endTransaction();
			Log.i("releaseAllDBSpace", "VACUUM......");
			mDB.execSQL("VACUUM");
		}
	}

	/**
	 * Closes mDB and removes the file, then copies the blank itile.db over it and opens the copy
	 * as mDB. Returns true only when the copy is written; the outcome of delete() does not affect
	 * the result.
	 */
	public boolean deleteDBFile() {
		if (mDB == null) {
			return false;
		}
		String strFullFileName = mDB.getPath();
		// The database is closed before the file is deleted and copied over, so no open handle
		// still refers to the old file.
		closeDB();
		File file = new File(strFullFileName);
		if (file.exists()) {
			try {
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		boolean bExist = false;
		try {
			InputStream fin = _context.getAssets().open("itile.db");
			if (fin != null) {
				if (Util.CopyFile(fin, strFullFileName) > 0) {
					bExist = true;
					Log.i("TileCacheManager", String.format("copy file %s susccessful!", strFullFileName));
					mDB = SQLiteDatabase.openOrCreateDatabase(file, null);
					// Clearing the cached list makes the next release rescan the tables of the
					// fresh file.
					_tablesname = null;
					return bExist;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bExist;
	}

	public void closeDB() {
		// Checking isOpen makes repeated calls, such as the one from deleteDBFile, harmless.
		if (mDB != null && mDB.isOpen()) {
			mDB.close();
		}
	}

	/**
	 * Delegates to TimeCache, keyed by _tileName plus level, row and column; with the one-argument
	 * constructor the name part is empty.
	 */
	public TimeCache getTimeCache(int level, int row, int col) {
		return TimeCache.getTimeCache(_context, _tileName, level, row, col);
	}

	public void writeTimeCache(int level, int row, int col, Date dtRTime, Date dtTOTime) {
		TimeCache.writeTimeCache(_context, _tileName, level, row, col, dtRTime, dtTOTime);
	}
}
