/*
 * Builds AdInfo records from ad objects of five kinds, reading each field through the matching
 * AdFieldExtractor accessors. Every builder follows the same rule: it returns null unless both
 * company and package name are non-null and non-empty. Otherwise it passes the extracted fields,
 * then the caller's type and sourceType, an empty string, then time and adId, into AdInfo by
 * position. AdEventRecorder treats a null result as a signal to skip the ad.
 */
package com.dratetia.support.ad.tracking;

import com.dratetia.support.ad.model.AdInfo;

public final class AdModelBuilder {

    public static final AdModelBuilder instance = new AdModelBuilder();

    private AdModelBuilder() {}

    /**
     * AdEventRecorder calls this for the "ad_banner" source; obj is handed unchanged to each
     * banner accessor.
     */
    public AdInfo buildBannerAd(Object obj, String sourceType, String time,
                                String type, String adId) {
        AdFieldExtractor extractor = AdFieldExtractor.INSTANCE;
        CharSequence company = extractor.bannerCompany(obj);
        // Company is checked first, so the package name is never extracted when company is
        // missing. For example, an empty company returns null without calling bannerPackageName.
        if (!(company == null || company.length() == 0)) {
            CharSequence packageName = extractor.bannerPackageName(obj);
            if (!(packageName == null || packageName.length() == 0)) {
                // Company and package name are extracted again here rather than reused from the
                // checks, so each of those accessors runs twice per successful build. The
                // arguments are positional, so swapping type and sourceType would mislabel records
                // without any error.
                return new AdInfo(extractor.bannerCompany(obj), extractor.bannerAppName(obj),
                        extractor.bannerPackageName(obj), extractor.bannerIconUrl(obj), extractor.bannerAppVersion(obj),
                        extractor.bannerDescription(obj), extractor.bannerDownloadUrl(obj), type, sourceType,"", time, adId);
            }
        }
        // Reached when either required field is null or empty.
        return null;
    }

    /**
     * Used for the "ad_full" source, with the same null rules as the banner builder but the full*
     * accessors.
     */
    public AdInfo buildFullAd(Object obj, String sourceType, String time,
                              String type ,String adId) {
        AdFieldExtractor extractor = AdFieldExtractor.INSTANCE;
        CharSequence company = extractor.fullCompany(obj);
        if (!(company == null || company.length() == 0)) {
            CharSequence packageName = extractor.fullPackageName(obj);
            if (!(packageName == null || packageName.length() == 0)) {
                return new AdInfo(extractor.fullCompany(obj), extractor.fullAppName(obj),
                        extractor.fullPackageName(obj), extractor.fullIconUrl(obj), extractor.fullAppVersion(obj),
                        extractor.fullDescription(obj), extractor.fullDownloadUrl(obj), type, sourceType,  "",time, adId);
            }
        }
        // Returns null when the full* company or package name is missing.
        return null;
    }

    /**
     * Used for the "ad_info" source and reads through the info* accessors; the ordering and null
     * rules match the other builders.
     */
    public AdInfo buildInfoAd(Object obj, String sourceType, String time,
                              String type ,String adId) {
        AdFieldExtractor extractor = AdFieldExtractor.INSTANCE;
        CharSequence company = extractor.infoCompany(obj);
        if (!(company == null || company.length() == 0)) {
            CharSequence packageName = extractor.infoPackageName(obj);
            if (!(packageName == null || packageName.length() == 0)) {
                return new AdInfo(extractor.infoCompany(obj), extractor.infoAppName(obj),
                        extractor.infoPackageName(obj), extractor.infoIconUrl(obj), extractor.infoAppVersion(obj),
                        extractor.infoDescription(obj), extractor.infoDownloadUrl(obj), type, sourceType,  "",time, adId);
            }
        }
        return null;
    }

    /**
     * Used for the "ad_reward" source and reads through the reward* accessors.
     */
    public AdInfo buildRewardAd(Object obj, String sourceType, String time,
                                String type ,String adId) {
        AdFieldExtractor extractor = AdFieldExtractor.INSTANCE;
        CharSequence company = extractor.rewardCompany(obj);
        if (!(company == null || company.length() == 0)) {
            CharSequence packageName = extractor.rewardPackageName(obj);
            if (!(packageName == null || packageName.length() == 0)) {
                return new AdInfo(extractor.rewardCompany(obj), extractor.rewardAppName(obj),
                        extractor.rewardPackageName(obj), extractor.rewardIconUrl(obj), extractor.rewardAppVersion(obj),
                        extractor.rewardDescription(obj), extractor.rewardDownloadUrl(obj),
                        type, sourceType,  "", time, adId);
            }
        }
        return null;
    }

    /**
     * Used for the "ad_splash" source and reads through the splash* accessors; a null result means
     * the ad is not saved.
     */
    public AdInfo buildSplashAd(Object obj, String sourceType, String time,
                                String type ,String adId) {
        AdFieldExtractor extractor = AdFieldExtractor.INSTANCE;
        CharSequence company = extractor.splashCompany(obj);
        if (!(company == null || company.length() == 0)) {
            CharSequence packageName = extractor.splashPackageName(obj);
            if (!(packageName == null || packageName.length() == 0)) {
                return new AdInfo(extractor.splashCompany(obj), extractor.splashAppName(obj),
                        extractor.splashPackageName(obj), extractor.splashIconUrl(obj), extractor.splashAppVersion(obj),
                        extractor.splashDescription(obj),
                        extractor.splashDownloadUrl(obj), type, sourceType, "", time, adId);
            }
        }
        return null;
    }
}
