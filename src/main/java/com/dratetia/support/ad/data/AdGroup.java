package com.dratetia.support.ad.data;

import java.util.List;

/**
 * Ads tried in order until one loads.
 */
public class AdGroup extends AdData {
    private final List<AdData> ads;

    public AdGroup(String id, List<AdData> ads) {
        super(id, null, null);
        this.ads = ads;
    }

    public List<AdData> getAds() {
        return ads;
    }
}
