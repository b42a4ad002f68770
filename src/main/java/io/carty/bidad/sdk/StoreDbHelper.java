/*
 * Opens the SDK's SQLite database file at schema version 1 and turns on write-ahead logging each
 * time it is opened. onCreate and onUpgrade create or change no tables.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class StoreDbHelper extends SQLiteOpenHelper {
   public StoreDbHelper(Context context) {
      super(context, "carty_store.db", (SQLiteDatabase.CursorFactory)null, 1);
   }

   @Override
   public final void onCreate(SQLiteDatabase db) {
   }

   @Override
   public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }

   @Override
   public final void onOpen(SQLiteDatabase db) {
      // Write-ahead logging lets reads go ahead while a write is in progress.
      db.enableWriteAheadLogging();
   }
}
