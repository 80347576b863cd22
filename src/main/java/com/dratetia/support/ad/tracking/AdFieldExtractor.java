package com.dratetia.support.ad.tracking;

import java.util.Map;

/**
 * Reads the advertised app's details from an ad object of any network: the map that its
 * getMediaExtraInfo() returns. First to Seventh are company, app name, package (bundle), icon,
 * version, description and download url.
 */
public final class AdFieldExtractor {
    public static final AdFieldExtractor INSTANCE = new AdFieldExtractor();

    private static final String COMPANY = "company";
    private static final String APP_NAME = "app_name";
    private static final String PACKAGE_NAME = "package_name";
    private static final String ICON_URL = "icon_url";
    private static final String APP_VERSION = "app_version";
    private static final String DESCRIPTION = "description";
    private static final String DOWNLOAD_URL = "download_url";

    private AdFieldExtractor() {
    }

    public String bannerFirst(Object ad) {
        return read(ad, COMPANY);
    }

    public String bannerSecond(Object ad) {
        return read(ad, APP_NAME);
    }

    public String bannerThird(Object ad) {
        return read(ad, PACKAGE_NAME);
    }

    public String bannerFourth(Object ad) {
        return read(ad, ICON_URL);
    }

    public String bannerFifth(Object ad) {
        return read(ad, APP_VERSION);
    }

    public String bannerSixth(Object ad) {
        return read(ad, DESCRIPTION);
    }

    public String bannerSeventh(Object ad) {
        return read(ad, DOWNLOAD_URL);
    }

    public String fullFirst(Object ad) {
        return read(ad, COMPANY);
    }

    public String fullSecond(Object ad) {
        return read(ad, APP_NAME);
    }

    public String fullThird(Object ad) {
        return read(ad, PACKAGE_NAME);
    }

    public String fullFourth(Object ad) {
        return read(ad, ICON_URL);
    }

    public String fullFifth(Object ad) {
        return read(ad, APP_VERSION);
    }

    public String fullSixth(Object ad) {
        return read(ad, DESCRIPTION);
    }

    public String fullSeventh(Object ad) {
        return read(ad, DOWNLOAD_URL);
    }

    public String infoFirst(Object ad) {
        return read(ad, COMPANY);
    }

    public String infoSecond(Object ad) {
        return read(ad, APP_NAME);
    }

    public String infoThird(Object ad) {
        return read(ad, PACKAGE_NAME);
    }

    public String infoFourth(Object ad) {
        return read(ad, ICON_URL);
    }

    public String infoFifth(Object ad) {
        return read(ad, APP_VERSION);
    }

    public String infoSixth(Object ad) {
        return read(ad, DESCRIPTION);
    }

    public String infoSeventh(Object ad) {
        return read(ad, DOWNLOAD_URL);
    }

    public String rewardFirst(Object ad) {
        return read(ad, COMPANY);
    }

    public String rewardSecond(Object ad) {
        return read(ad, APP_NAME);
    }

    public String rewardThird(Object ad) {
        return read(ad, PACKAGE_NAME);
    }

    public String rewardFourth(Object ad) {
        return read(ad, ICON_URL);
    }

    public String rewardFifth(Object ad) {
        return read(ad, APP_VERSION);
    }

    public String rewardSixth(Object ad) {
        return read(ad, DESCRIPTION);
    }

    public String rewardSeventh(Object ad) {
        return read(ad, DOWNLOAD_URL);
    }

    public String splashFirst(Object ad) {
        return read(ad, COMPANY);
    }

    public String splashSecond(Object ad) {
        return read(ad, APP_NAME);
    }

    public String splashThird(Object ad) {
        return read(ad, PACKAGE_NAME);
    }

    public String splashFourth(Object ad) {
        return read(ad, ICON_URL);
    }

    public String splashFifth(Object ad) {
        return read(ad, APP_VERSION);
    }

    public String splashSixth(Object ad) {
        return read(ad, DESCRIPTION);
    }

    public String splashSeventh(Object ad) {
        return read(ad, DOWNLOAD_URL);
    }

    private static String read(Object ad, String key) {
        if (ad == null) return null;
        try {
            Object info = ad.getClass().getMethod("getMediaExtraInfo").invoke(ad);
            Object value = info instanceof Map ? ((Map<?, ?>) info).get(key) : null;
            return value == null ? null : value.toString();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
