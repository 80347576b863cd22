/*
 * Acts as the singleton gate for ad tracking: a process-wide enabled flag plus thin wrappers that
 * hand interval updates, bundle and source-type checks, and cache reads to AdDatabase.INSTANCE.
 * AdEventRecorder checks isEnabled, so setEnabled(true, ...) must come before anything is
 * recorded.
 */
package com.dratetia.support.ad.tracking;

import androidx.annotation.WorkerThread;

import com.dratetia.support.ad.db.AdDatabase;
import com.dratetia.support.ad.model.AdInfo;

import java.util.List;

public final class AdControl {
    public static final AdControl INSTANCE = new AdControl();

    /**
     * Static, so there is one flag for the process; it starts false, and no event is recorded
     * until setEnabled(true, ...) runs.
     */
    private static boolean enabled = false;

    private AdControl() {
    }

    public void updateInterval(long interval) {
        AdDatabase.INSTANCE.updateInterval(interval);
    }

    @WorkerThread
    public boolean isBundleAllowed(String adBundle) {
        return AdDatabase.INSTANCE.hasBundle(adBundle);
    }

    @WorkerThread
    public boolean isSourceTypeAllowed(String adSourceType) {
        return AdDatabase.INSTANCE.hasSourceType(adSourceType);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enable, long interval) {
        enabled = enable;
        // The interval is forwarded only when enabling; disabling leaves the stored interval as it
        // was.
        if (enabled) {
            updateInterval(interval);
        }
    }

    @WorkerThread
    public List<AdInfo> getCachedAds() {
        return AdDatabase.INSTANCE.getAll();
    }

}
