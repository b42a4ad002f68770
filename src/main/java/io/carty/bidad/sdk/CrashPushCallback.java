/*
 * Callback for a crash push. onSuccess logs success and deletes the sent crash rows, whose ids are
 * the first array of the pair, creating the DAO on first use, while onError only logs.
 */
package io.carty.bidad.sdk;

import android.util.Pair;

public final class CrashPushCallback extends HttpCallback {
    public final Pair<String[], String[]> filePair;

    public CrashPushCallback(CrashManager crashManager, Pair<String[], String[]> filePair) {
        this.filePair = filePair;
    }

    @Override
    public void onSuccess(int code, String message) {
        CartyLogger.debug("push crash success");
        String[] finishPaths = this.filePair.first;
        StoreManager dataStoreManager = SdkStore.dataStore;

        // Nothing is deleted when the data store is missing or the first array is null or empty.
        if (dataStoreManager == null || finishPaths == null || finishPaths.length == 0) {
            return;
        }
        if (dataStoreManager.crashStore == null) {
            dataStoreManager.crashStore = new CrashTableDao(dataStoreManager.database);
        }
        dataStoreManager.crashStore.deleteByIds(finishPaths);
    }

    @Override
    public void onError(int code, String message) {
        CartyLogger.debug("push crash failed");
    }

}
