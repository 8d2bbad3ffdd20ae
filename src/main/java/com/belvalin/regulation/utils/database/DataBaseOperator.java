package com.belvalin.regulation.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvalin.regulation.activity.TestActivity;
import com.belvalin.regulation.models.QueryLaw;
import com.belvalin.regulation.utils.Constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Local copy of laws and dictionary entries, kept in one SQLite database.
 */
public class DataBaseOperator {

    private static final String DB_NAME = "regulation.db";
    private static final int DB_VERSION = 1;

    private static DataBaseOperator instance;

    private final DbHelper helper;

    private DataBaseOperator(Context context) {
        helper = new DbHelper(context.getApplicationContext());
    }

    public static synchronized DataBaseOperator getInstance(Context context) {
        if (instance == null) {
            instance = new DataBaseOperator(context);
        }
        return instance;
    }

    /**
     * Inserts every law in one transaction, so either all rows are written or none.
     */
    public void insertLaws(List<QueryLaw> laws) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (QueryLaw law : laws) {
                ContentValues values = new ContentValues();
                values.put("id", law.getId());
                values.put("lawName", law.getLawName());
                values.put("pubDepartValue", law.getPubDepartValue());
                values.put("pubWord", law.getPubWord());
                values.put("ratifyDepat", law.getRatifyDepat());
                values.put("ratifyDate", law.getRatifyDate());
                values.put("pubTime", law.getPubTime());
                values.put("startTime", law.getStartTime());
                values.put("validLevel", law.getValidLevel());
                values.put("lawTypeValue", law.getLawTypeValue());
                values.put("timeValidValue", law.getTimeValidValue());
                values.put("content", law.getContent());
                values.put("backdropData", law.getBackdropData());
                db.insertOrThrow(Constants.LAWS_TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts every dictionary entry in one transaction, so either all rows are written or none.
     */
    public void insertDics(List<TestActivity.DicModel> dics) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (TestActivity.DicModel dic : dics) {
                ContentValues values = new ContentValues();
                values.put("key", dic.getKey());
                values.put("value", dic.getValue());
                values.put("type", dic.getType());
                db.insertOrThrow(Constants.DIC_TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every row of the table as a column-name to value map, in rowid order. Null columns means all
     * of them. Every column is TEXT, so cells read as strings; NULL cells map to null.
     */
    public List<Map<String, Object>> queryListMap(String tableName, String[] columns) {
        List<Map<String, Object>> rows = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, columns, null, null, null, null, null);
        try {
            String[] names = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < names.length; i++) {
                    row.put(names[i], cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * CREATE TABLE with every column as TEXT. Names are quoted because "key" and "value" are SQL
     * keywords.
     */
    private static String createTableSql(String tableName, String[] columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE \"").append(tableName).append("\" (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append('"').append(columns[i]).append("\" TEXT");
        }
        return sql.append(')').toString();
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createTableSql(Constants.LAWS_TABLE_NAME, Constants.LAWS_TABLE_COLUMNS));
            db.execSQL(createTableSql(Constants.DIC_TABLE_NAME, Constants.DIC_TABLE_COLUMNS));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists, so there is nothing to migrate yet.
        }
    }
}
