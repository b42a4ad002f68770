/*
 * An uncaught-exception handler that remembers whichever default handler was installed when it was
 * created. If the printed stack trace mentions the SDK, its OM library or its custom adapter
 * package, it builds an event holding the full trace and the open-config context. It stores that
 * event as a CrashRecord for a later push, then kills the process. Every other crash goes to the
 * earlier handler.
 */
package io.carty.bidad.sdk;

import android.os.Process;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

import org.json.JSONObject;

/*
 * CTCrashHandler
 * uncaughtException
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultHandler;

    {
        // Runs when the instance is created, so it captures the handler that was the default
        // before this one is installed.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTCrashHandler", "handleCrash");
        }
        if (e != null) {
            StringWriter sw = new StringWriter();
            PrintWriter traceWriter = new PrintWriter(sw);
            e.printStackTrace(traceWriter);
            String stackTrace = sw.toString();
            // The match is a package substring anywhere in the printed trace, and printStackTrace
            // also prints the "Caused by" chain, so a crash whose cause comes from the SDK counts
            // too.
            if (stackTrace.contains("io.carty.bidad") || stackTrace.contains("com.ironsource.adapters.custom.carty") || stackTrace.contains("com.iab.omid.library.cartyio")) {
                CrashManager.getInstance();

                // full stack trace including every cause
                StringWriter crashWriter = new StringWriter();
                PrintWriter crashPrintWriter = new PrintWriter(crashWriter);
                e.printStackTrace(crashPrintWriter);
                for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                    cause.printStackTrace(crashPrintWriter);
                }
                crashPrintWriter.close();
                String crashInfo = crashWriter.toString();

                ClickInfo eventInfo = new ClickInfo(100);
                eventInfo.setEmsg(crashInfo);
                CTOpenResponse openResponse = CTOpenManager.getInstance().response;
                // The context stays null when no open response has been received yet.
                JsonObject context = openResponse == null ? null : openResponse.getContext();
                eventInfo.setContext(context);
                if (CartyLogger.isLogEnabled()) {
                    CartyLogger.log("CTCrashManager", "crash eventInfo:" + new Gson().toJson(eventInfo));
                }

                // store the crash so it can be pushed later
                if (SdkStore.dataStore != null) {
                    // A record is written only when the data store exists; otherwise the crash
                    // event is logged at most and then dropped.
                    CrashRecord record = new CrashRecord();
                    record.id = UUID.randomUUID().toString();
                    String content;
                    try {
                        if ((Object) eventInfo instanceof JSONObject) {
                            content = eventInfo.toString();
                        } else {
                            Gson gson = SdkStore.gson;
                            // The stored content becomes an empty string when no shared Gson is
                            // set or serialisation throws.
                            content = gson == null ? "" : gson.toJson(eventInfo);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        content = "";
                    }
                    record.content = content;
                    StoreManager dataStoreManager = SdkStore.dataStore;
                    // The crash DAO is created over the box store the first time it is needed.
                    if (dataStoreManager.crashStore == null) {
                        dataStoreManager.crashStore = new CrashTableDao(dataStoreManager.database);
                    }
                    dataStoreManager.crashStore.insertAll(new CrashRecord[]{record});
                }

                // Manually kill the app process
                Process.killProcess(Process.myPid());

                // then exit the VM
                System.exit(1);
                return;
            }
        }
        if (CartyLogger.isLogEnabled()) {
            Log.i("CTCrashHandler", "crash do not contains sdk staceTrace");
        }
        // A crash outside the SDK with no earlier handler is only logged.
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(t, e);
        }
    }

}
