/*
 * Process-wide holder of the writable SQLite database and its DAOs, which are created lazily. The
 * constructor opens the database through StoreDbHelper. If that throws, the error is logged and
 * database stays null, but the instance is still created and cached.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class StoreManager {
   public static volatile StoreManager instance;
   public SQLiteDatabase database;
   public EventDao eventDao;
   public KvDao kvDao;
   public CrashTableDao crashStore;

   public StoreManager(Context context) {
      this.eventDao = null;
      this.kvDao = null;
      this.crashStore = null;

      try {
         StoreDbHelper dbHelper = new StoreDbHelper(context);
         this.database = dbHelper.getWritableDatabase();
      } catch (Throwable err) {
         if (CartyLogger.isLogEnabled()) {
            Log.e("CartySDK", "db create failed:" + err.getMessage());
         }
      }

   }

   /**
    * The context is used only by the first call; later calls return the cached instance whatever
    * context they pass.
    */
   public static StoreManager getInstance(Context context) {
      if (instance == null) {
         synchronized(StoreManager.class) {
            if (instance == null) {
               instance = new StoreManager(context);
            }
         }
      }

      return instance;
   }
}
