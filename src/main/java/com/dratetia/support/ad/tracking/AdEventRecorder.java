/*
 * Turns ad events into AdInfo records and persists them through AdDatabase on a lazily created
 * thread pool. recordAd filters by event type and AdControl's flag, picks an AdModelBuilder method
 * from the source string, and queues an insert only when no launchable app exists for the ad's
 * bundle. updateSavePath later looks up a stored record by bundle, sets its save path and queues
 * an update. Both database writes, the insert and the update, run on the pool rather than on the
 * caller's thread.
 */
package com.dratetia.support.ad.tracking;

import kotlin.Lazy;
import kotlin.LazyKt;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.WorkerThread;

import com.dratetia.support.ad.AdStorage;
import com.dratetia.support.ad.db.AdDatabase;
import com.dratetia.support.ad.model.AdInfo;

import java.util.concurrent.ThreadPoolExecutor;

public final class AdEventRecorder {

    public static final AdEventRecorder instance = new AdEventRecorder();

    /**
     * Built on the first getExecutor() call through ExecutorFactory. Kotlin's lazy is synchronized
     * by default, so concurrent first calls end up sharing one pool.
     */
    private static final Lazy<ThreadPoolExecutor> executor = LazyKt.lazy(ExecutorFactory.INSTANCE);

    private AdEventRecorder() {}

    private void insertAsync(final AdInfo adInfo) {
        // Queues updateModel on the pool, so this returns before the database update happens.
        getExecutor().execute(() -> updateModel(adInfo));
    }

    private ThreadPoolExecutor getExecutor() {
        return executor.getValue();
    }

    private void saveIfNotInstalled(AdInfo adInfo) {
        // The installed check runs on the caller's thread; only the insert is deferred to the
        // pool.
        if (!isAppInstalled(adInfo.getAdBundle())) {
            getExecutor().execute(() -> insertModel(adInfo));
        }
    }

    public void recordAd(int eventType, Object obj, String source, String sourceType, String adId) {
        AdInfo model;
        // Null and empty ids both become "", so the builders never receive null for adId.
        adId = !(adId == null || adId.length() == 0) ? adId : "";
        // only event type 4 is recorded, and only while tracking is enabled
        if (eventType == 4 && AdControl.INSTANCE.isEnabled()) {
            // A null source makes the string switch throw NullPointerException. An unknown source
            // string matches no case and records nothing.
            switch (source) {
                case "ad_full": {
                    // The time is epoch milliseconds as a decimal string, and the event type is
                    // passed in string form, for example "4".
                    model = AdModelBuilder.instance.buildFullAd(obj, sourceType,
                            String.valueOf(System.currentTimeMillis()), String.valueOf(eventType), adId);
                    // A null model means the builder found no company or no package name, so
                    // nothing is saved.
                    if (model != null) saveIfNotInstalled(model);

                    break;
                }
                case "ad_info": {
                    model = AdModelBuilder.instance.buildInfoAd(obj, sourceType,
                            String.valueOf(System.currentTimeMillis()), String.valueOf(eventType), adId);
                    if (model != null) saveIfNotInstalled(model);

                    break;
                }
                case "ad_banner": {
                    model = AdModelBuilder.instance.buildBannerAd(obj, sourceType,
                            String.valueOf(System.currentTimeMillis()), String.valueOf(eventType), adId);
                    if (model != null) saveIfNotInstalled(model);

                    break;
                }
                case "ad_reward": {
                    model = AdModelBuilder.instance.buildRewardAd(obj, sourceType,
                            String.valueOf(System.currentTimeMillis()), String.valueOf(eventType), adId);
                    if (model != null) saveIfNotInstalled(model);
                    break;
                }
                case "ad_splash": {
                    model = AdModelBuilder.instance.buildSplashAd(obj, sourceType,
                            String.valueOf(System.currentTimeMillis()), String.valueOf(eventType), adId);
                    if (model != null) saveIfNotInstalled(model);

                    break;
                }
            }
        }
    }

    private static void insertModel(AdInfo model) {
        AdDatabase.INSTANCE.insert(model);
    }

    private static void updateModel(AdInfo model) {
        AdDatabase.INSTANCE.update(model);
    }

    @WorkerThread
    public boolean isAppInstalled(String packageName) {
        if (packageName == null) return false;

        PackageManager packageManager = AdStorage.INSTANCE.getConfig().getApplication().getPackageManager();
        // A launch intent exists only for packages with a launcher activity, so an installed app
        // without one still counts as not installed here.
        Intent appLaunchIntent = packageManager.getLaunchIntentForPackage(packageName);
        return appLaunchIntent != null;
    }

    public void updateSavePath(String adBundle, String savePath) {
        // length() is called before the try block, so a null bundle throws here; an empty bundle
        // returns without doing anything.
        if (adBundle.length() == 0) return;

        // failures while looking up or updating the record are ignored
        try {
            AdInfo adInfo = AdDatabase.INSTANCE.findByBundle(adBundle);
            if (adInfo != null) {
                adInfo.setSavePath(savePath);
                // The changed record is written back asynchronously, so the new save path may not
                // be stored yet when this method returns.
                insertAsync(adInfo);
            }
        } catch (Throwable ignored) {
        }
    }
}
