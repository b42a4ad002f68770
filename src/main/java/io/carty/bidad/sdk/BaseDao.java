/*
 * Stores rows of one table in an SQLiteDatabase. The constructor creates the table when a probe
 * query fails, and subclasses supply the create and insert SQL and the row mapping. The base class
 * then runs batched inserts, list queries and deletes by id. Database errors in these operations
 * are caught and printed, so callers see no exceptions: a failed operation silently does nothing
 * or returns a partial list. Multi-row writes share one transaction, while single rows are written
 * directly.
 */
package io.carty.bidad.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

public abstract class BaseDao {
    public final SQLiteDatabase database;
    public final String tableName;
    public final String idColumn;

    public BaseDao(SQLiteDatabase database, String tableName, String idColumn) {
        this.database = database;
        this.tableName = tableName;
        this.idColumn = idColumn;
        // Probe query: a SELECT on a missing table throws, which leaves columnNames null and
        // triggers table creation. An existing table returns its column names even when it is
        // empty.
        String[] columnNames = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM " + tableName + " limit 1 ", null);
            if (null != cursor) columnNames = cursor.getColumnNames();
        } catch (Throwable ignore) {
        } finally {
            if (null != cursor) {
                try {
                    cursor.close();
                } catch (Throwable ignore) {
                }
            }
        }
        if (null == columnNames) {
            // This runs outside any try, so a failing create statement propagates out of the
            // constructor.
            database.execSQL(getCreateTableSql());
            if (CartyLogger.isLogEnabled()) {
                Log.i("BaseDao", "createTable: ".concat(this.tableName));
            }
        }
    }

    public abstract String getCreateTableSql();

    public abstract String getInsertSql();

    public abstract void bindRow(SQLiteStatement statement, Object row);

    public abstract Object readRow(Cursor cursor);

    public abstract ContentValues toContentValues(Object row);

    public final void insertAll(Object... rows) {
        if (rows.length == 0) return;
        // A single row goes through replace, which overwrites a row with a conflicting key.
        // Several rows use getInsertSql, whose conflict handling depends on the subclass's SQL.
        if (rows.length == 1) {
            try {
                database.replace(tableName, null, toContentValues(rows[0]));
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return;
        }
        try {
            // If any row throws, setTransactionSuccessful is skipped and endTransaction rolls back
            // the whole batch, including rows already inserted.
            beginTransaction();
            SQLiteStatement insert = database.compileStatement(getInsertSql());
            for (Object row : rows) {
                bindRow(insert, row);
                insert.executeInsert();
            }
            insert.close();
            try {
                database.setTransactionSuccessful();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            endTransaction();
        }
    }

    /**
     * A maxSize of zero or less means no LIMIT. On an error the rows read so far are returned, and
     * the result is empty if the query itself failed.
     */
    public final ArrayList queryList(int maxSize) {
        String limit = (maxSize > 0) ? String.valueOf(maxSize) : null;
        Cursor cursor = null;
        ArrayList result = new ArrayList();
        try {
            cursor = database.query(tableName, null, null, null, null, null, null, limit);
            while (cursor.moveToNext()) {
                result.add(readRow(cursor));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (null != cursor) try {
                cursor.close();
            } catch (Throwable ignore) {
            }
        }
        return result;
    }

    public final void deleteByIds(String... ids) {
        if (ids.length == 0) return;
        if (ids.length == 1) {
            try {
                database.delete(tableName, idColumn + "=?", new String[]{ids[0]});
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return;
        }
        try {
            beginTransaction();
            // One compiled statement is reused for every id; bindString replaces the bound id on
            // each pass.
            SQLiteStatement delete = database.compileStatement("delete from " + tableName + " where " + idColumn + "=?");
            for (String id : ids) {
                delete.bindString(1, id);
                delete.execute();
            }
            delete.close();
            try {
                database.setTransactionSuccessful();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            endTransaction();
        }
    }

    public final void beginTransaction() {
        try {
            // isWriteAheadLoggingEnabled needs API 16 (JELLY_BEAN). With WAL the transaction
            // begins in IMMEDIATE rather than EXCLUSIVE mode, so readers are not blocked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && database.isWriteAheadLoggingEnabled()) {
                database.beginTransactionNonExclusive();
            } else {
                database.beginTransaction();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Errors here, including ending without a begun transaction, are printed and swallowed.
     */
    public final void endTransaction() {
        try {
            database.endTransaction();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
