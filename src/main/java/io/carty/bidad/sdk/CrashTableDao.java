/*
 * Maps CrashRecord objects to rows in the ct_table_crash SQLite table for BaseDao. It supplies the
 * create and insert SQL and converts rows both ways: bindRow fills a compiled insert statement,
 * toContentValues builds values for ContentValues-based calls, and readRow rebuilds a record from
 * a cursor. The id column is the key given to BaseDao.
 */
package io.carty.bidad.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public final class CrashTableDao extends BaseDao {

    private static final String TABLE_NAME = "ct_table_crash";
    private static final String ID = "ct_crash_id";
    private static final String CREATE_TIME = "ct_create_time";
    private static final String CONTENT = "ct_content";
    
    public CrashTableDao(SQLiteDatabase db) {
        super(db, TABLE_NAME, ID);
    }

    @Override
    public final String getCreateTableSql() {
        // The id is a non-null VARCHAR primary key, so each crash id can appear in only one row.
        return "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + " ("
                + "\"" + ID + "\" VARCHAR PRIMARY KEY NOT NULL, "
                + "\"" + CREATE_TIME + "\" LONG, "
                + "\"" + CONTENT + "\" TEXT"
                + ");";
    }

    @Override
    public final String getInsertSql() {
        // INSERT OR REPLACE means an insert with an existing id replaces the old row and does not
        // fail.
        return "INSERT OR REPLACE INTO " + TABLE_NAME + " ("
                + ID + ", "
                + CREATE_TIME + ", "
                + CONTENT + ") " +
                "VALUES (?, ?, ?)";
    }

    @Override
    public final void bindRow(SQLiteStatement stmt, Object data) {
        CrashRecord crashRecord = (CrashRecord) data;
        stmt.bindString(1, crashRecord.id);
        stmt.bindLong(2, crashRecord.createTime);
        stmt.bindString(3, crashRecord.content);
    }

    @Override
    public final ContentValues toContentValues(Object data) {
        CrashRecord crashRecord = (CrashRecord) data;
        ContentValues values = new ContentValues();
        values.put(ID, crashRecord.id);
        values.put(CREATE_TIME, crashRecord.createTime);
        values.put(CONTENT, crashRecord.content);
        return values;
    }

    @Override
    public final Object readRow(Cursor cursor) {
        CrashRecord crashRecord = new CrashRecord();
        crashRecord.id = cursor.getString(cursor.getColumnIndex(ID));
        crashRecord.createTime = cursor.getLong(cursor.getColumnIndex(CREATE_TIME));
        crashRecord.content = cursor.getString(cursor.getColumnIndex(CONTENT));
        return crashRecord;
    }
}
