/*
 * Record of an advertised app in which every field but savePath is final. AdDatabase maps its
 * twelve fields by position to table columns, in constructor order. Adding a field therefore means
 * changing the constructor, AdDatabase's COLUMNS and toValues together.
 */
package com.dratetia.support.ad.model;

/**
 * An advertised app as recorded from an ad: who offers it, what it is and where to get it.
 */
public final class AdInfo {
    private final String adCompany;
    private final String adName;
    /**
     * The table's primary key: inserting another record with the same bundle replaces the stored
     * row.
     */
    private final String adBundle;
    private final String adIcon;
    private final String adVersion;
    private final String adDesc;
    private final String adDownloadUrl;
    private final String adType;
    private final String adSourceType;
    /**
     * Settable after construction, so the path can be filled in later and written back through
     * AdDatabase.update.
     */
    private String savePath;
    /**
     * Text holding a number that AdDatabase compares against epoch milliseconds, both to expire
     * rows and to sort them newest first.
     */
    private final String time;
    private final String adId;

    public AdInfo(String adCompany, String adName, String adBundle, String adIcon, String adVersion,
                  String adDesc, String adDownloadUrl, String adType, String adSourceType,
                  String savePath, String time, String adId) {
        this.adCompany = adCompany;
        this.adName = adName;
        this.adBundle = adBundle;
        this.adIcon = adIcon;
        this.adVersion = adVersion;
        this.adDesc = adDesc;
        this.adDownloadUrl = adDownloadUrl;
        this.adType = adType;
        this.adSourceType = adSourceType;
        this.savePath = savePath;
        this.time = time;
        this.adId = adId;
    }

    public String getAdCompany() {
        return adCompany;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdBundle() {
        return adBundle;
    }

    public String getAdIcon() {
        return adIcon;
    }

    public String getAdVersion() {
        return adVersion;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public String getAdDownloadUrl() {
        return adDownloadUrl;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdSourceType() {
        return adSourceType;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getTime() {
        return time;
    }

    public String getAdId() {
        return adId;
    }
}
