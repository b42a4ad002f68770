/*
 * Maps EventRecord objects to rows of the ct_table_event SQLite table for BaseDao, which is given
 * the table name and the event id column name. It supplies the DDL and an INSERT OR REPLACE
 * statement whose four placeholders bindRow fills. It also builds ContentValues for writes that go
 * through that path, and readRow rebuilds records from a cursor. The bind indexes must follow the
 * column order in the insert SQL.
 */
package io.carty.bidad.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

public final class EventDao extends BaseDao {

    public EventDao(SQLiteDatabase database) {
        super(database, "ct_table_event", COLUMN_EVENT_ID);
    }


    @Override
    public void bindRow(SQLiteStatement statement, Object object) {
        // Any object that is not an EventRecord fails here with ClassCastException.
        EventRecord r = (EventRecord) object;
        // SQLiteStatement.bindString rejects null, so eventId and content must be non-null; only
        // extra is guarded below.
        statement.bindString(INDEX_EVENT_ID, r.eventId);
        statement.bindLong(INDEX_CREATE_TIME, r.createTime);
        statement.bindString(INDEX_CONTENT, r.content);
        // A null or empty extra is bound as an empty string.
        statement.bindString(INDEX_EXTRA, TextUtils.isEmpty(r.extra) ? "" : r.extra);
    }

    @Override
    public ContentValues toContentValues(Object obj) {
        final EventRecord r = (EventRecord) obj;
        final ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_EVENT_ID, r.eventId);
        initialValues.put(COLUMN_CREATE_TIME, r.createTime);
        initialValues.put(COLUMN_CONTENT, r.content);
        // Unlike bindRow, a null extra is stored here as SQL NULL, so the same record can produce
        // NULL or "" depending on the write path.
        initialValues.put(COLUMN_EXTRA, r.extra);
        return initialValues;
    }

    @Override
    public Object readRow(Cursor cursor) {
        final EventRecord r = new EventRecord();
        // Reads columns by name, so the cursor's column order does not matter; it must include all
        // four named columns.
        r.eventId = cursor.getString(cursor.getColumnIndex(COLUMN_EVENT_ID));
        r.createTime = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME));
        r.content = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
        r.extra = cursor.getString(cursor.getColumnIndex(COLUMN_EXTRA));
        return r;
    }

    private static final String COLUMN_EVENT_ID = "ct_event_id";
    private static final String COLUMN_CREATE_TIME = "ct_create_time";
    private static final String COLUMN_CONTENT = "ct_content";
    private static final String COLUMN_EXTRA = "ct_extra";

    // bind indexes in the insert statement
    private static final int INDEX_EVENT_ID = 1;
    private static final int INDEX_CREATE_TIME = 2;
    private static final int INDEX_CONTENT = 3;
    private static final int INDEX_EXTRA = 4;


    @Override
    public String getCreateTableSql() {
        // ct_id is the only key and inserts never supply it, and ct_event_id has no UNIQUE
        // constraint. The OR REPLACE below therefore never finds a conflict, and each insert adds
        // a new row even for a repeated event id. SQLite gives the LONG column numeric affinity.
        String sql = "CREATE TABLE IF NOT EXISTS "
                + "ct_table_event"
                + " ("
                + "ct_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , "
                + COLUMN_EVENT_ID + " VARCHAR, "
                + COLUMN_CREATE_TIME + " LONG, "
                + COLUMN_CONTENT + " VARCHAR, "
                + COLUMN_EXTRA + " VARCHAR "
                + ")";
        if (CartyLogger.isLogEnabled()) {
            Log.d("EventDao", "createSql: " + sql);
        }
        return sql;
    }

    @Override
    public String getInsertSql() {
        // Placeholders 1 to 4 follow the column order here, matching INDEX_EVENT_ID to
        // INDEX_EXTRA.
        String sql = "INSERT OR REPLACE INTO "
                + "ct_table_event"
                + " ("
                + COLUMN_EVENT_ID + ", "
                + COLUMN_CREATE_TIME + ", "
                + COLUMN_CONTENT + ", "
                + COLUMN_EXTRA
                + ") VALUES (?, ?, ?, ?)";
        if (CartyLogger.isLogEnabled()) {
            Log.d("EventDao", "createInsertStatementSql: " + sql);
        }
        return sql;
    }
}
