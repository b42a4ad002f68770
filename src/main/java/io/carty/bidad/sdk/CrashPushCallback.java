/*
 * Callback for a crash push. onWarning logs success and passes the first array of the path pair to
 * crashDao.insertAll, creating the DAO over the box store on first use, while onError only logs.
 */
package io.carty.bidad.sdk;

import android.util.Pair;

public final class CrashPushCallback extends AdErrorCallback {
    public final Pair<String[], String[]> filePair;

    public CrashPushCallback(CrashManager crashManager, Pair<String[], String[]> filePair) {
        this.filePair = filePair;
    }

    @Override
    public void onWarning(int code, String message) {
        CartyLogger.debug("push crash success");
        String[] finishPaths = this.filePair.first;
        DataStoreManager dataStoreManager = SdkStore.dataStore;

        // Nothing is inserted when the data store is missing or the first array is null or empty.
        if (dataStoreManager == null || finishPaths == null || finishPaths.length == 0) {
            return;
        }
        if (dataStoreManager.crashDao == null) {
            dataStoreManager.crashDao = new CrashDao(dataStoreManager.boxStore);
        }
        dataStoreManager.crashDao.insertAll(finishPaths);
    }

    @Override
    public void onError(int code, String message) {
        CartyLogger.debug("push crash failed");
    }

}
