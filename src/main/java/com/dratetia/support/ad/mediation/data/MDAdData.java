package com.dratetia.support.ad.mediation.data;

import android.view.View;

import com.dratetia.support.ad.data.AdData;
import com.dratetia.support.ad.view.AdContainer;

/**
 * An ad served through mediation; its placement id is the mediation slot.
 */
public class MDAdData extends AdData {
    private boolean splashShown;
    private long exposedAt;
    private int clicks;

    public MDAdData(String id, String slotId, String imageUrl) {
        super(id, slotId, imageUrl);
    }

    public String getSlotId() {
        return getPlacementId();
    }

    public boolean isSplashShown() {
        return splashShown;
    }

    public void setSplashShown(boolean splashShown) {
        this.splashShown = splashShown;
    }

    public void showIn(AdContainer container) {
        bindContainer(container);
        container.setVisibility(View.VISIBLE);
    }

    public void markExposed(AdContainer container) {
        exposedAt = System.currentTimeMillis();
        bindContainer(container);
    }

    public void onClick(AdContainer container) {
        clicks++;
    }

    /** When the ad was exposed, for the exposure report. */
    public String getExposeExtra() {
        return String.valueOf(exposedAt);
    }

    /** How often the ad was clicked, for the click report. */
    public String getClickExtra() {
        return String.valueOf(clicks);
    }
}
