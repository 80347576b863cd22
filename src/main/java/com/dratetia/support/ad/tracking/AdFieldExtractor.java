/*
 * Reads advertised-app details out of ad objects whose classes are not known at compile time.
 * Every public method calls read() with one of seven keys. The banner, full, info, reward and
 * splash variants of the same detail use the same key, so for one object they return the same
 * value. read() calls a public no-argument getMediaExtraInfo on the object by reflection and
 * returns the map entry for the key as a string.
 */
package com.dratetia.support.ad.tracking;

import java.util.Map;

/**
 * Reads the advertised app's details from an ad object of any network: the map that its
 * getMediaExtraInfo() returns.
 */
public final class AdFieldExtractor {
    /**
     * Single shared instance; the class keeps no state between calls.
     */
    public static final AdFieldExtractor INSTANCE = new AdFieldExtractor();

    /**
     * Keys looked up in the extra-info map, one per detail, shared by all five groups of methods
     * below.
     */
    private static final String COMPANY = "company";
    private static final String APP_NAME = "app_name";
    private static final String PACKAGE_NAME = "package_name";
    private static final String ICON_URL = "icon_url";
    private static final String APP_VERSION = "app_version";
    private static final String DESCRIPTION = "description";
    private static final String DOWNLOAD_URL = "download_url";

    private AdFieldExtractor() {
    }

    /**
     * Each method only picks a key, so bannerCompany(x) and splashCompany(x) give the same result.
     */
    public String bannerCompany(Object ad) {
        return read(ad, COMPANY);
    }

    public String bannerAppName(Object ad) {
        return read(ad, APP_NAME);
    }

    public String bannerPackageName(Object ad) {
        return read(ad, PACKAGE_NAME);
    }

    public String bannerIconUrl(Object ad) {
        return read(ad, ICON_URL);
    }

    public String bannerAppVersion(Object ad) {
        return read(ad, APP_VERSION);
    }

    public String bannerDescription(Object ad) {
        return read(ad, DESCRIPTION);
    }

    public String bannerDownloadUrl(Object ad) {
        return read(ad, DOWNLOAD_URL);
    }

    /**
     * Same seven keys as the banner group; only the method names differ.
     */
    public String fullCompany(Object ad) {
        return read(ad, COMPANY);
    }

    public String fullAppName(Object ad) {
        return read(ad, APP_NAME);
    }

    public String fullPackageName(Object ad) {
        return read(ad, PACKAGE_NAME);
    }

    public String fullIconUrl(Object ad) {
        return read(ad, ICON_URL);
    }

    public String fullAppVersion(Object ad) {
        return read(ad, APP_VERSION);
    }

    public String fullDescription(Object ad) {
        return read(ad, DESCRIPTION);
    }

    public String fullDownloadUrl(Object ad) {
        return read(ad, DOWNLOAD_URL);
    }

    /**
     * Again the same keys, so results match the banner and full groups for any object.
     */
    public String infoCompany(Object ad) {
        return read(ad, COMPANY);
    }

    public String infoAppName(Object ad) {
        return read(ad, APP_NAME);
    }

    public String infoPackageName(Object ad) {
        return read(ad, PACKAGE_NAME);
    }

    public String infoIconUrl(Object ad) {
        return read(ad, ICON_URL);
    }

    public String infoAppVersion(Object ad) {
        return read(ad, APP_VERSION);
    }

    public String infoDescription(Object ad) {
        return read(ad, DESCRIPTION);
    }

    public String infoDownloadUrl(Object ad) {
        return read(ad, DOWNLOAD_URL);
    }

    /**
     * Same keys once more; nothing here depends on the object's actual ad kind.
     */
    public String rewardCompany(Object ad) {
        return read(ad, COMPANY);
    }

    public String rewardAppName(Object ad) {
        return read(ad, APP_NAME);
    }

    public String rewardPackageName(Object ad) {
        return read(ad, PACKAGE_NAME);
    }

    public String rewardIconUrl(Object ad) {
        return read(ad, ICON_URL);
    }

    public String rewardAppVersion(Object ad) {
        return read(ad, APP_VERSION);
    }

    public String rewardDescription(Object ad) {
        return read(ad, DESCRIPTION);
    }

    public String rewardDownloadUrl(Object ad) {
        return read(ad, DOWNLOAD_URL);
    }

    /**
     * Last group with the same seven keys and the same null rules from read.
     */
    public String splashCompany(Object ad) {
        return read(ad, COMPANY);
    }

    public String splashAppName(Object ad) {
        return read(ad, APP_NAME);
    }

    public String splashPackageName(Object ad) {
        return read(ad, PACKAGE_NAME);
    }

    public String splashIconUrl(Object ad) {
        return read(ad, ICON_URL);
    }

    public String splashAppVersion(Object ad) {
        return read(ad, APP_VERSION);
    }

    public String splashDescription(Object ad) {
        return read(ad, DESCRIPTION);
    }

    public String splashDownloadUrl(Object ad) {
        return read(ad, DOWNLOAD_URL);
    }

    /**
     * Returns null for a null ad, for an object without a public no-argument getMediaExtraInfo,
     * when that call fails, when it returns no Map, or when the key is absent.
     */
    private static String read(Object ad, String key) {
        if (ad == null) return null;
        try {
            // getMethod finds only public methods, inherited ones included; invoke passes no
            // arguments, so an overload that takes parameters is never chosen.
            Object info = ad.getClass().getMethod("getMediaExtraInfo").invoke(ad);
            // Any non-Map result, null included, yields null; the raw Map lookup makes no
            // assumption about key or value types.
            Object value = info instanceof Map ? ((Map<?, ?>) info).get(key) : null;
            // Non-string values are turned into text, so a version stored as the number 3 comes
            // back as "3".
            return value == null ? null : value.toString();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
