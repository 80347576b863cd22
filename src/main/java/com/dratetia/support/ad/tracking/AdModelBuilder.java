package com.dratetia.support.ad.tracking;

import com.dratetia.support.ad.model.AdInfo;

public final class AdModelBuilder {

    public static final AdModelBuilder instance = new AdModelBuilder();

    private AdModelBuilder() {}

    public AdInfo buildBannerAd(Object obj, String sourceType, String time,
                                String type, String adId) {
        AdFieldExtractor extractor = AdFieldExtractor.INSTANCE;
        CharSequence first = extractor.bannerFirst(obj);
        if (!(first == null || first.length() == 0)) {
            CharSequence third = extractor.bannerThird(obj);
            if (!(third == null || third.length() == 0)) {
                return new AdInfo(extractor.bannerFirst(obj), extractor.bannerSecond(obj),
                        extractor.bannerThird(obj), extractor.bannerFourth(obj), extractor.bannerFifth(obj),
                        extractor.bannerSixth(obj), extractor.bannerSeventh(obj), type, sourceType,"", time, adId);
            }
        }
        return null;
    }

    public AdInfo buildFullAd(Object obj, String sourceType, String time,
                              String type ,String adId) {
        AdFieldExtractor extractor = AdFieldExtractor.INSTANCE;
        CharSequence first = extractor.fullFirst(obj);
        if (!(first == null || first.length() == 0)) {
            CharSequence third = extractor.fullThird(obj);
            if (!(third == null || third.length() == 0)) {
                return new AdInfo(extractor.fullFirst(obj), extractor.fullSecond(obj),
                        extractor.fullThird(obj), extractor.fullFourth(obj), extractor.fullFifth(obj),
                        extractor.fullSixth(obj), extractor.fullSeventh(obj), type, sourceType,  "",time, adId);
            }
        }
        return null;
    }

    public AdInfo buildInfoAd(Object obj, String sourceType, String time,
                              String type ,String adId) {
        AdFieldExtractor extractor = AdFieldExtractor.INSTANCE;
        CharSequence first = extractor.infoFirst(obj);
        if (!(first == null || first.length() == 0)) {
            CharSequence third = extractor.infoThird(obj);
            if (!(third == null || third.length() == 0)) {
                return new AdInfo(extractor.infoFirst(obj), extractor.infoSecond(obj),
                        extractor.infoThird(obj), extractor.infoFourth(obj), extractor.infoFifth(obj),
                        extractor.infoSixth(obj), extractor.infoSeventh(obj), type, sourceType,  "",time, adId);
            }
        }
        return null;
    }

    public AdInfo buildRewardAd(Object obj, String sourceType, String time,
                                String type ,String adId) {
        AdFieldExtractor extractor = AdFieldExtractor.INSTANCE;
        CharSequence first = extractor.rewardFirst(obj);
        if (!(first == null || first.length() == 0)) {
            CharSequence third = extractor.rewardThird(obj);
            if (!(third == null || third.length() == 0)) {
                return new AdInfo(extractor.rewardFirst(obj), extractor.rewardSecond(obj),
                        extractor.rewardThird(obj), extractor.rewardFourth(obj), extractor.rewardFifth(obj),
                        extractor.rewardSixth(obj), extractor.rewardSeventh(obj),
                        type, sourceType,  "", time, adId);
            }
        }
        return null;
    }

    public AdInfo buildSplashAd(Object obj, String sourceType, String time,
                                String type ,String adId) {
        AdFieldExtractor extractor = AdFieldExtractor.INSTANCE;
        CharSequence first = extractor.splashFirst(obj);
        if (!(first == null || first.length() == 0)) {
            CharSequence third = extractor.splashThird(obj);
            if (!(third == null || third.length() == 0)) {
                return new AdInfo(extractor.splashFirst(obj), extractor.splashSecond(obj),
                        extractor.splashThird(obj), extractor.splashFourth(obj), extractor.splashFifth(obj),
                        extractor.splashSixth(obj),
                        extractor.splashSeventh(obj), type, sourceType, "", time, adId);
            }
        }
        return null;
    }
}
