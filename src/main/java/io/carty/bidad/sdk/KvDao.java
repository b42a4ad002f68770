/*
 * Maps KvEntry key, value and type strings to rows of the ct_table_kv SQLite table and back. The
 * constructor hands BaseDao the table name and the ct_key column. The overrides supply the create
 * and insert SQL, bind an entry to the insert statement, turn it into ContentValues, and rebuild
 * an entry from a cursor row.
 */
package io.carty.bidad.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public final class KvDao extends BaseDao {

    public KvDao(SQLiteDatabase database) {
        super(database, "ct_table_kv", "ct_key");
    }

    @Override
    public final String getCreateTableSql() {
        // ct_id is generated by SQLite; every other column is plain text and set by the entry's
        // three strings.
        final String createSql = "CREATE TABLE IF NOT EXISTS ct_table_kv (ct_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ct_key VARCHAR, ct_value VARCHAR, ct_type VARCHAR)";
        // The SQL is logged only when CartyLogger has logging switched on; the string is returned
        // either way.
        if (CartyLogger.isLogEnabled()) {
            Log.d("KVDao", "createSql: " + createSql);
        }
        return createSql;
    }

    @Override
    public final String getInsertSql() {
        final String insertSql = "INSERT OR REPLACE INTO ct_table_kv (ct_key, ct_value, ct_type) VALUES (?, ?, ?)";
        if (CartyLogger.isLogEnabled()) {
            Log.d("KVDao", "createInsertStatementSql: " + insertSql);
        }
        return insertSql;
    }

    @Override
    public final void bindRow(SQLiteStatement statement, Object object) {
        // Any object other than a KvEntry fails here with ClassCastException.
        KvEntry entry = (KvEntry) object;
        // Indexes 1 to 3 follow the placeholder order of getInsertSql (ct_key, ct_value, ct_type);
        // Android's bindString rejects a null value, so all three fields must be set.
        statement.bindString(1, entry.key);
        statement.bindString(2, entry.value);
        statement.bindString(3, entry.type);
    }

    @Override
    public final ContentValues toContentValues(Object object) {
        KvEntry entry = (KvEntry) object;
        // Keys are the column names; unlike bindRow, a null field here is stored as SQL NULL.
        ContentValues cv = new ContentValues();
        cv.put("ct_key", entry.key);
        cv.put("ct_value", entry.value);
        cv.put("ct_type", entry.type);
        return cv;
    }

    @Override
    public final Object readRow(Cursor cursor) {
        KvEntry entry = new KvEntry();
        // Columns are found by name, so their order in the query does not matter, but all three
        // must be present in the cursor.
        entry.key = cursor.getString(cursor.getColumnIndex("ct_key"));
        entry.value = cursor.getString(cursor.getColumnIndex("ct_value"));
        entry.type = cursor.getString(cursor.getColumnIndex("ct_type"));
        return entry;
    }
}
