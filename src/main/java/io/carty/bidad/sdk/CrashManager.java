package io.carty.bidad.sdk;

import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stores crash reports in the local crash table and later uploads them in a batch.
 */
public final class CrashManager {
   public static volatile CrashManager instance;

   public static CrashManager getInstance() {
      if (instance == null) {
         synchronized(CrashManager.class) {
            if (instance == null) {
               instance = new CrashManager();
            }
         }
      }

      return instance;
   }

   /**
    * Writes the full trace into an event of type 100. The context comes from the open response, or
    * is null when there is none.
    */
   public static void reportCrash(Throwable error) {
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      error.printStackTrace(printWriter);

      // Each chained cause is printed again on its own, after the top-level trace.
      for(Throwable cause = error.getCause(); cause != null; cause = cause.getCause()) {
         cause.printStackTrace(printWriter);
      }

      printWriter.close();
      ClickInfo crashEvent = new ClickInfo(100);
      crashEvent.setStackTrace(stringWriter.toString());
      JsonObject ctx;
      CTOpenResponse openRes = OpenManager.getInstance().openResponse;
      if (openRes == null) {
         ctx = null;
      } else {
         ctx = openRes.getContext();
      }

      crashEvent.setContext(ctx);
      if (CartyLogger.isLogEnabled()) {
         CartyLogger.logLong("CTCrashManager", "crash eventInfo:" + (new Gson()).toJson(crashEvent));
      }

      // Without a store interface, the crash is only logged and never persisted.
      if (EventStoreHelper.sInterface != null) {
         CrashBean crashBean = new CrashBean();
         crashBean.id = UUID.randomUUID().toString();
         String crashData;
         if ((Object) crashEvent instanceof JSONObject) {
            crashData = crashEvent.toString();
         } else {
            Gson gson = EventStoreHelper.gson;
            // If the shared Gson is unset, an empty payload is stored.
            if (gson == null) {
               crashData = "";
            } else {
               crashData = gson.toJson(crashEvent);
            }
         }
         crashBean.data = crashData;
         StoreManager storeManager = EventStoreHelper.sInterface;
         // The crash DAO is created lazily on first use. pushCrashes does the same.
         if (storeManager.crashStore == null) {
            storeManager.crashStore = new CrashTableDao(storeManager.database);
         }
         storeManager.crashStore.insertCrashes(new CrashBean[]{crashBean});
      }
   }

   /**
    * Runs pushCrashes on the task pool instead of the caller's thread.
    */
   public final void pushCrashesAsync() {
      ThreadManager threadManager = ThreadManager.getInstance();
      Runnable task = this::pushCrashes;
      if (task == null) {
         return;
      }
      threadManager.taskPool.execute(task);
   }

   public final void pushCrashes() {
      Pair crashesInfo;
      if (EventStoreHelper.sInterface != null) {
         StoreManager storeManager = EventStoreHelper.sInterface;
         if (storeManager.crashStore == null) {
            storeManager.crashStore = new CrashTableDao(storeManager.database);
         }
         ArrayList crashes = storeManager.crashStore.queryCrashes(0);
         if (!crashes.isEmpty()) {
            int size = crashes.size();
            String[] crashIds = new String[size];
            String[] crashData = new String[size];
            // Ids and payloads share index order. Only the payloads are sent, and the callback
            // gets both arrays.
            crashesInfo = new Pair(crashIds, crashData);

            for (int i = 0; i < size; ++i) {
               CrashBean crashBean = (CrashBean)crashes.get(i);
               crashIds[i] = crashBean.id;
               crashData[i] = crashBean.data;
            }
         } else {
            crashesInfo = null;
         }
      } else {
         crashesInfo = null;
      }

      // Nothing is sent when the store is missing or holds no crashes.
      if (crashesInfo != null && crashesInfo.first != null && crashesInfo.second != null) {
         EventReporter.sendEvents((String[]) crashesInfo.second, new CrashPushCallback(this, crashesInfo));
         return;
      }

      String logTag = "CTCrashManager";
      String msg = "no crash to push";

      if (CartyLogger.isLogEnabled()) {
         Log.d(logTag, msg);
      }
   }
}
