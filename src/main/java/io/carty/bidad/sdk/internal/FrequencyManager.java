/*
 * Applies ad frequency rules: a throttled random chance for the click-area effect, a per-placement
 * impression cap over a sliding time window, and app-wide and per-placement fill records trimmed
 * to their window. Impression timestamps are cached in impRecordMap and mirrored into
 * SharedPreferences as JSON under placementId + "_placement_imp_record", and getImpRecords loads
 * them lazily; fill timestamps live only in memory. Each record list is kept sorted oldest first,
 * so trimming can stop at the first entry still inside the window. Impression methods lock the
 * instance, app fill locks appFillRecords and placement fill locks placementFillRecords.
 */
package io.carty.bidad.sdk.internal;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carty.bidad.sdk.CartyLogger;
import io.carty.bidad.sdk.PrefsManager;
import io.carty.bidad.sdk.FrequencyConf;
import io.carty.bidad.sdk.internal.network.api.bean.CTAdConfInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class FrequencyManager {

    public static FrequencyManager instance;

    public static FrequencyManager getInstance() {
        if (instance == null) {
            synchronized (FrequencyManager.class) {
                if (instance == null) {
                    instance = new FrequencyManager();
                }
            }
        }
        return instance;
    }

    public FrequencyManager() {
        impConfMap = new ConcurrentHashMap<>();
        fillConfMap = new ConcurrentHashMap<>();
        impRecordMap = new ConcurrentHashMap<>();
        gson = new Gson();
        appFillRecords = Collections.synchronizedList(new ArrayList<>());
        placementFillRecords = new ConcurrentHashMap<>();
    }

    /**
     * Per-placement impression cap rules, cast to FrequencyConf; isPlacementImpLimit reads them when it
     * is given no CTAdConfInfo.
     */
    public final ConcurrentHashMap impConfMap;
    /**
     * Per-placement fill rules, cast to FrequencyConf and read by recordPlacementFill.
     */
    public final ConcurrentHashMap fillConfMap;
    /**
     * Placement id to its sorted list of impression timestamps, filled lazily from preferences by
     * getImpRecords.
     */
    public final ConcurrentHashMap impRecordMap;
    public final Gson gson;

    /**
     * App-wide fill rule; recordAppFill records nothing while this is null.
     */
    public FrequencyConf appFillConf;
    /**
     * Synchronized list of app fill timestamps, which is also the lock recordAppFill holds for its
     * whole update.
     */
    public final List appFillRecords;
    /**
     * Placement id to its list of fill timestamps; the map itself is the lock in
     * recordPlacementFill.
     */
    public final ConcurrentHashMap placementFillRecords;


    /**
     * -1 means not yet loaded: the first interval check replaces it with the stored time, or with
     * 0 if none is stored.
     */
    public long lastClickAreaEffectMillis = -1;

    /**
     * Returns true only when the cka_dly cool-down, in seconds, has passed since the last shown
     * effect and a roll from 1 to 100 falls at or below cka_pb. A true result stores the current
     * time both in memory and in preferences. A null config returns false, and a cool-down of 0 or
     * less skips the time check.
     */
    public boolean shouldShowClickAreaEffect(CTAdConfInfo adInfo,String logMark) {
        if (adInfo == null) {
            return false;
        }
        long clickAreaEffectInterval = adInfo.getCka_dly() * 1000L;
        // cfg support clickAreaTime
        if (clickAreaEffectInterval > 0) {
            if (lastClickAreaEffectMillis < 0) {
                PrefsManager prefsManager = PrefsManager.getInstance();
                String key = "click_area_effect_mill";
                long storedMill = 0L;
                SharedPreferences preferences;
                if (!TextUtils.isEmpty(key) && (preferences = prefsManager.prefs) != null) {
                    storedMill = preferences.getLong(key, storedMill);
                }
                lastClickAreaEffectMillis = storedMill;
            }
            long currentMill = System.currentTimeMillis();
            long diff = currentMill - lastClickAreaEffectMillis;
            // The absolute difference is used, so a stored time in the future also blocks the
            // effect until it is more than the interval away.
            long subValue = Math.abs(diff);
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTFrequencyManager", logMark + " sub:" + subValue + " clickAreaEffectInterval:" + clickAreaEffectInterval);
            }
            if (subValue < clickAreaEffectInterval) {
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTFrequencyManager", logMark + " clickAreaEffectInterval limit");
                }
                return false;
            }
        }

        int clickAreaProb = adInfo.getCkaPb();
        Random random = new Random();
        // The roll is 1 to 100 inclusive, so with cka_pb 30 the rolls 1 to 30 pass, about a 30%
        // chance. A value of 0 or less never passes and 100 or more always passes.
        int nextInt = random.nextInt(100) + 1;

        if (CartyLogger.isLogEnabled()) {
            Log.d("CTFrequencyManager", logMark + " clickAreaProb:" + clickAreaProb + " random:" + nextInt);
        }

        if (nextInt <= clickAreaProb) {
            lastClickAreaEffectMillis = System.currentTimeMillis();
            PrefsManager.getInstance().putLong(lastClickAreaEffectMillis);
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTFrequencyManager", logMark + "record mLastClickAreaEffectMill:" + lastClickAreaEffectMillis);
            }
            return true;
        }
        return false;
    }

    /**
     * Record placement impression.
     */
    public synchronized void recordImp(String placementId, CTAdConfInfo adInfo, String logMark) {
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTFrequencyManager", "[AdImp] " + logMark + " recordImp placementId:" + placementId);
        }

        if (TextUtils.isEmpty(placementId)) {
            return;
        }

        // The new time is added to the cached list itself, so isPlacementImpLimit sees it at once.
        List<Long> recordList = getImpRecords(placementId);
        // add record
        recordList.add(System.currentTimeMillis());
        try {
            Collections.sort(recordList);
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTFrequencyManager", "[AdImp] " + logMark + " removeOverdueRecordAndSave2Sp before size:" + recordList.size() + " recordList:" + recordList);
            }
            long previousMill = 0;
            long currentMill = System.currentTimeMillis();
            // The time window applies only when imp_fcap_st is 1 and both the count and the delay
            // are positive. For example, imp_fcap_dly 60 gives previousMill = now - 60000.
            // Otherwise previousMill stays 0 and only the size cap trims the list.
            if (adInfo != null) {
                boolean limitConfValid = adInfo.getImp_fcap_st() == 1;
                int limitCount = adInfo.getImp_fcap_cnt();
                long limitDelay = adInfo.getImp_fcap_dly() * 1000L;
                if (limitConfValid && limitCount > 0 && limitDelay > 0) {
                    previousMill = currentMill - limitDelay;
                }
            }

            if (CartyLogger.isLogEnabled()) {
                Log.d("CTFrequencyManager", "[AdImp] " + logMark + " removeOverdueRecordAndSave2Sp currentMill:" + currentMill + " previousMill:" + previousMill);
            }

            // remove overdue record
            Iterator<Long> iterator = recordList.iterator();
            while (iterator.hasNext()) {
                Long recordTime = iterator.next();
                if (recordTime == null) {
                    continue;
                }
                // Walks from the oldest entry and removes it while it is older than the window or
                // the list still holds more than 1000 entries. It stops at the first entry that
                // passes both tests, which is sound only because the list was just sorted.
                if ((previousMill > 0 && recordTime < previousMill) || recordList.size() > 1000) {
                    iterator.remove();
                } else {
                    break;
                }
            }

            if (CartyLogger.isLogEnabled()) {
                Log.d("CTFrequencyManager", "[AdImp] " + logMark + " removeOverdueRecordAndSave2Sp after size:" + recordList.size() + " recordList:" + recordList);
            }


            // The whole trimmed list is rewritten to preferences on every impression, so
            // getImpRecords can restore it on a later cold load.
            String key = placementId + "_placement_imp_record";
            String value = gson.toJson(recordList);
            // save
            PrefsManager.getInstance().putString(key, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Placement ad type impression limit
     */
    public synchronized boolean isPlacementImpLimit(String placementId, CTAdConfInfo configInfo, String logMark) {
        // An explicit config takes priority; without one the rule comes from impConfMap. An empty
        // id or a missing rule means no limit.
        FrequencyConf placementLimitConf = null;
        if (configInfo == null) {
            if (!TextUtils.isEmpty(placementId)) {
                try {
                    placementLimitConf = (FrequencyConf) impConfMap.get(placementId);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            //get placement frequency conf
            placementLimitConf = configInfo.getAdImpFrequencyConf();
        }

        if (TextUtils.isEmpty(placementId) || placementLimitConf == null) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTFrequencyManager", "[AdImp] " + logMark + " isPlacementImpLimit placementId is empty or confInfo is null");
            }
            return false;
        }

        boolean placementLimit = placementLimitConf.placementLimitType == 1;
        int countLimit = placementLimitConf.placementLimitCount;
        long delay = placementLimitConf.placementLimitTime * 1000L;

        // The cap is active only when the type is 1 and both count and time, in seconds, are
        // non-zero.
        if (!placementLimit || countLimit == 0 || delay == 0) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTFrequencyManager", "[AdImp] " + logMark + " isPlacementImpLimit conf not support" +
                        " placementLimit:" + placementLimit +
                        " countLimit:" + countLimit +
                        " delay:" + delay);
            }
            return false;
        }

        try {
            List<Long> recordList = getImpRecords(placementId);
            int count = 0;
            if (!recordList.isEmpty()) {
                long currentMill = System.currentTimeMillis();
                long previousMill = currentMill - delay;

                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTFrequencyManager", "[AdImp] " + logMark + " isPlacementImpLimit currentMill:" + currentMill + " previousMill:" + previousMill + " recordList:" + recordList);
                }

                // Counts timestamps at or after now - delay. With count 3 and time 60, records
                // 90, 50, 20 and 5 seconds old reach a count of 3 at the 20-second entry and
                // return true.
                for (Long recordTime : recordList) {
                    if (recordTime == null) {
                        continue;
                    }
                    if (recordTime >= previousMill) {
                        count++;
                        if (count >= countLimit) {
                            return true;
                        }
                    }
                }
            }

            if (CartyLogger.isLogEnabled()) {
                Log.d("CTFrequencyManager", "[AdImp] " + logMark + " isPlacementImpLimit count:" + count + " countLimit:" + countLimit);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Reached when the count stays under the cap, or when reading the records threw.
        return false;
    }

    /**
     * Record app fill
     */
    public void recordAppFill(String logMark) {
        synchronized (appFillRecords) {
            FrequencyConf appFillConf = this.appFillConf;
            if (appFillConf == null) {
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTFrequencyManager", "[AdFill] " + logMark + " recordAppFill config is null");
                }
                return;
            }

            // record limit conf
            boolean limit = appFillConf.appLimitType == 1;
            int countLimit = appFillConf.appLimitCount;
            long limitMill = appFillConf.appLimitTime * 1000L;

            if (CartyLogger.isLogEnabled()) {
                Log.d("CTFrequencyManager", "[AdFill] " + logMark + " recordAppFill fillLimit:" + limit + " limitCount:" + countLimit + " limitMill:" + limitMill);
            }

            // The rule is active only when the app type is 1 and both the app count and time
            // (seconds) are non-zero. An inactive rule wipes the existing records instead of
            // adding one.
            if (!limit || countLimit == 0 || limitMill == 0) {
                // not support record limit, clear record
                appFillRecords.clear();
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTFrequencyManager", "[AdFill] " + logMark + " recordAppFill config not available clear record");
                }
                return;
            }

            // add record
            long currentMill = System.currentTimeMillis();
            appFillRecords.add(currentMill);
            // Sorting puts the oldest first, which removeOverdueFillRecords relies on to stop
            // early.
            Collections.sort(appFillRecords);

            if (CartyLogger.isLogEnabled()) {
                Log.d("CTFrequencyManager", "[AdFill] " + logMark + " recordAppFill before recordList:" + appFillRecords);
            }

            // remove overdue record
            removeOverdueFillRecords(appFillRecords, limitMill, logMark, "appRecord");
        }
    }


    /**
     * Record placement fill
     */
    public void recordPlacementFill(String placementId, String logMark) {
        if (TextUtils.isEmpty(placementId)) {
            return;
        }
        synchronized (placementFillRecords) {
            // The placement id is appended to logMark locally, only for the log lines below.
            logMark += " placementId:" + placementId;
            FrequencyConf placementFillConf = null;
            if (!TextUtils.isEmpty(placementId)){
                try {
                    placementFillConf = (FrequencyConf) fillConfMap.get(placementId);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (placementFillConf == null) {
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTFrequencyManager", "[AdFill] " + logMark + " recordPlacementFill config is null");
                }
                return;
            }

            // record limit conf
            boolean limit = placementFillConf.placementLimitType == 1;
            int countLimit = placementFillConf.placementLimitCount;
            long limitMill = placementFillConf.placementLimitTime * 1000L;

            if (CartyLogger.isLogEnabled()) {
                Log.d("CTFrequencyManager", "[AdFill] " + logMark + " recordPlacementFill fillLimit:" + limit + " limitCount:" + countLimit + " limitMill:" + limitMill);
            }

            // Uses the same activation test as the app rule, but on the placement fields. An
            // inactive rule removes the placement's whole record list.
            if (!limit || countLimit == 0 || limitMill == 0) {
                // not support record limit, clear record
                placementFillRecords.remove(placementId);
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTFrequencyManager", "[AdFill] " + logMark + " recordPlacementFill config not available remove record");
                }
                return;
            }

            // get record list
            List<Long> recordList = (List<Long>) placementFillRecords.get(placementId);
            // The first fill for a placement creates and stores its list; later calls append to
            // that same list.
            if (null == recordList) {
                recordList = new ArrayList<>();
                placementFillRecords.put(placementId, recordList);
            }

            // add record
            recordList.add(System.currentTimeMillis());
            Collections.sort(recordList);

            if (CartyLogger.isLogEnabled()) {
                Log.d("CTFrequencyManager", "[AdFill] " + logMark + " recordPlacementFill before recordList:" + recordList);
            }

            // remove overdue record
            removeOverdueFillRecords(recordList, limitMill, logMark, "placementRecord");
        }
    }

    /**
     * Remove overdue record
     */
    public static void removeOverdueFillRecords(List<Long> recordList, long limitMill, String logMark, String description) {
        // Removes entries older than now - limitMill from the front of a list sorted oldest first,
        // stopping at the first entry inside the window. Null entries are skipped and stay in the
        // list. For example, limitMill 30000 with entries 45 s and 10 s old removes only the
        // first. Fill lists are trimmed by time only, with no size cap.
        try {
            long currentMill = System.currentTimeMillis();
            long previousMill = currentMill - limitMill;
            Iterator<Long> iterator = recordList.iterator();
            while (iterator.hasNext()) {
                Long recordTime = iterator.next();
                if (recordTime == null) {
                    continue;
                }
                if (recordTime < previousMill) {
                    iterator.remove();
                } else {
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTFrequencyManager", "[AdFill] " + logMark + " removeOverdueFillRecord " + description + " after recordList:" + recordList);
        }
    }

    /**
     * Checks whether the records inside the limit time reach the count limit.
     */
    public static boolean isAdFillLimit(List<Long> recordList, boolean limit, int countLimit, long limitMill, String logMark, String description) {
        // Check if conf support limit
        if (!limit || countLimit == 0 || limitMill == 0) {
            // not support record limit
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTFrequencyManager", "[AdFill] " + logMark + " isAdFillLimit " + description + " config not available");
            }
            return false;
        }

        if (CartyLogger.isLogEnabled()) {
            Log.d("CTFrequencyManager", "[AdFill] " + logMark + " isAdFillLimit " + description + " recordList:" + recordList);
        }

        // check count limit
        int count = 0;
        // A disabled rule (limit false, or a count or window of zero) never limits. Otherwise the
        // method returns true as soon as countLimit entries lie at or after now - limitMill. For
        // example, countLimit 2 and limitMill 60000 with entries 70 s, 40 s and 10 s old return
        // true at the 10-second entry.
        long previousMill = System.currentTimeMillis() - limitMill;
        for (Long recordTime : recordList) {
            if (recordTime == null) {
                continue;
            }
            if (recordTime >= previousMill) {
                count++;
                if (count >= countLimit) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get placement imp records
     */
    public List<Long> getImpRecords(String placementId) {
        // Returns the cached list when there is one. Otherwise it parses the JSON saved by
        // recordImp, or uses a new empty list when nothing is stored or parsing throws.
        List<Long> recordList = (List<Long>) impRecordMap.get(placementId);
        if (recordList == null) {
            try {
                String key = placementId + "_placement_imp_record";
                PrefsManager prefsManager = PrefsManager.getInstance();
                String json = "";
                SharedPreferences preferences;
                if (!TextUtils.isEmpty(key) && (preferences = prefsManager.prefs) != null) {
                    json = preferences.getString(key, "");
                }
                if (!TextUtils.isEmpty(json)) {
                    Type type = new TypeToken<List<Long>>() {
                    }.getType();
                    recordList = gson.fromJson(json, type);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (recordList == null) {
                recordList = new ArrayList<>();
            }
            // The loaded list is cached, so every later call and every recordImp works on the same
            // instance.
            impRecordMap.put(placementId, recordList);
        }
        return recordList;
    }
}
