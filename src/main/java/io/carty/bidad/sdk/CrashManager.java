/*
 * Stores crash reports locally and uploads them later. reportCrash turns a Throwable and its
 * causes into a stack-trace string and wraps it in a ClickInfo event with the current
 * open-response context. It then serializes the event with Gson and inserts it as a CrashRecord
 * under a random UUID. start runs pushCrashes on the shared task pool and starts an AnrMonitor the
 * first time. pushCrashes hands the stored contents to EventReporter with a CrashPushCallback that
 * holds their ids. Nothing is stored or read while SdkStore.dataStore is null.
 */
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

public final class CrashManager {
   public static volatile CrashManager instance;

   /**
    * Double-checked locking on the volatile field keeps the instance count at one per process.
    */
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
    * Set by init as the default uncaught-exception handler; it keeps the previous one for crashes
    * that are not the SDK's.
    */
   public final CrashHandler handler = new CrashHandler();
   public AnrMonitor anrMonitor;

   /**
    * Uploads the crashes stored by earlier runs and starts watching the main thread for ANRs.
    */
   public final void start() {
      pushCrashesAsync();
      // The guard stops repeated start calls from creating a second ANR monitor; the crash push
      // still runs on every call.
      if (anrMonitor == null) {
         anrMonitor = new AnrMonitor();
         anrMonitor.start();
      }
   }

   public static void reportCrash(Throwable error) {
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      error.printStackTrace(printWriter);

      for(Throwable cause = error.getCause(); cause != null; cause = cause.getCause()) {
         cause.printStackTrace(printWriter);
      }

      printWriter.close();
      ClickInfo crashEvent = new ClickInfo(100);
      crashEvent.setEmsg(stringWriter.toString());
      JsonObject ctx;
      CTOpenResponse openRes = CTOpenManager.getInstance().response;
      // Before the open call has produced a response, the event carries a null context.
      if (openRes == null) {
         ctx = null;
      } else {
         ctx = openRes.getContext();
      }

      crashEvent.setContext(ctx);
      if (CartyLogger.isLogEnabled()) {
         CartyLogger.logLong("CTCrashManager", "crash eventInfo:" + (new Gson()).toJson(crashEvent));
      }

      // Without a data store the crash is only logged, when logging is enabled, and is then
      // dropped.
      if (SdkStore.dataStore != null) {
         CrashRecord crashBean = new CrashRecord();
         crashBean.id = UUID.randomUUID().toString();
         String crashData;
         if ((Object) crashEvent instanceof JSONObject) {
            crashData = crashEvent.toString();
         } else {
            Gson gson = SdkStore.gson;
            if (gson == null) {
               // Without a shared Gson the record is still inserted, with empty content.
               crashData = "";
            } else {
               crashData = gson.toJson(crashEvent);
            }
         }
         crashBean.content = crashData;
         StoreManager storeManager = SdkStore.dataStore;
         // The crash DAO is created lazily on the shared store and reused after that; pushCrashes
         // does the same.
         if (storeManager.crashStore == null) {
            storeManager.crashStore = new CrashTableDao(storeManager.database);
         }
         storeManager.crashStore.insertAll(new CrashRecord[]{crashBean});
      }
   }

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
      if (SdkStore.dataStore != null) {
         StoreManager storeManager = SdkStore.dataStore;
         if (storeManager.crashStore == null) {
            storeManager.crashStore = new CrashTableDao(storeManager.database);
         }
         // Ids and contents go into parallel arrays at the same index, so uploaded content i
         // belongs to crashIds[i].
         ArrayList crashes = storeManager.crashStore.queryList(0);
         if (!crashes.isEmpty()) {
            int size = crashes.size();
            String[] crashIds = new String[size];
            String[] crashData = new String[size];
            crashesInfo = new Pair(crashIds, crashData);

            for (int i = 0; i < size; ++i) {
               CrashRecord crashBean = (CrashRecord)crashes.get(i);
               crashIds[i] = crashBean.id;
               crashData[i] = crashBean.content;
            }
         } else {
            crashesInfo = null;
         }
      } else {
         crashesInfo = null;
      }

      // Only the contents are uploaded; the Pair that also holds the ids goes to the callback.
      if (crashesInfo != null && crashesInfo.first != null && crashesInfo.second != null) {
         EventReporter.reportEvents((String[]) crashesInfo.second, new CrashPushCallback(this, crashesInfo));
         return;
      }

      String logTag = "CTCrashManager";
      String msg = "no crash to push";

      if (CartyLogger.isLogEnabled()) {
         Log.d(logTag, msg);
      }
   }
}
