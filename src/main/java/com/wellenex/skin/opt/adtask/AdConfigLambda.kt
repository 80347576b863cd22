/*
 * Turns an integer code into an optional task: code 0 reports no task at once, and any other code
 * builds request parameters from an ad and posts them to create a task. The ad comes from
 * TaskReporter.fetchAd first, and only when that yields null does it fall back to
 * TaskReporter.loadRewardAd, whose fields are read through AdFieldExtractor. Each path tags the
 * parameters with taskType "1" for a reward ad or "2" for a fetched ad, then hands them and the
 * same callback to AdTaskRepository.postAdRequest.
 */
package com.wellenex.skin.opt.adtask

import com.dratetia.support.ad.tracking.AdFieldExtractor
import com.wellenex.skin.SkinManager
import com.wellenex.skin.model.TaskInfo
import com.wellenex.skin.request.RequestParams
import com.wellenex.skin.videocache.AdIdRegistry

/**
 * Implements (Int) -> Unit, so an instance can be passed wherever an integer-code listener is
 * expected.
 */
class AdConfigLambda(private val callback: (TaskInfo?) -> Unit): (Int) -> Unit {
    override fun invoke(code: Int) {
        if (code == 0) {
            callback(null)
            return
        }
        // The base parameters are added once before either lookup, so both paths send them
        // alongside the ad fields.
        val requestParams = RequestParams(SkinManager.getContext()).apply {
            addBaseParams()
        }
        TaskReporter.fetchAd { ad ->
            if (ad == null) {
                TaskReporter.loadRewardAd { adResult ->
                    if (adResult == null) {
                        callback(null)
                    } else {
                        val rewardAd = adResult.holder.ad

                        // A throw while reading the reward ad or posting reports no task rather
                        // than leaving the callback unanswered.
                        try {
                            with(requestParams) {
                                val extractor = AdFieldExtractor.INSTANCE
                                put("ad", AdIdRegistry.map[adResult.adId])
                                put("adType", adResult.adType)
                                put("adCompany", extractor.rewardCompany(rewardAd))
                                put("adAppName", extractor.rewardAppName(rewardAd))
                                put("adBundle", extractor.rewardPackageName(rewardAd))
                                put("adIcon", extractor.rewardIconUrl(rewardAd))
                                put("adVersion", extractor.rewardAppVersion(rewardAd))
                                put("adDesc", extractor.rewardDescription(rewardAd))
                                put("adDownloadUrl", extractor.rewardDownloadUrl(rewardAd))
                                put("taskType", "1")
                                AdTaskRepository.postAdRequest(
                                    extractor.rewardPackageName(rewardAd),
                                    adResult.adType, this, callback
                                )
                            }
                        } catch (e: Throwable) {
                            callback(null)
                        }
                    }
                }
            } else {

                // Unlike the reward path, this branch has no try, so a throw here escapes into the
                // fetchAd callback.
                with(requestParams) {
                    put("ad", AdIdRegistry.map[ad.adId])
                    put("adType", ad.adSourceType)
                    put("adCompany", ad.adCompany)
                    put("adAppName", ad.adName)
                    put("adBundle", ad.adBundle)
                    put("adIcon", ad.adIcon)
                    put("adVersion", ad.adVersion)
                    put("adDesc", ad.adDesc)
                    put("adDownloadUrl", ad.adDownloadUrl)
                    put("taskType", "2")

                    AdTaskRepository.postAdRequest(
                        ad.adBundle,
                        ad.adSourceType,
                        this, callback
                    )
                }
            }
        }
    }
}
