package com.wellenex.skin.opt.adtask

import com.wellenex.skin.SkinManager
import com.wellenex.skin.model.TaskRecord
import com.wellenex.skin.request.AdRequest
import com.wellenex.skin.videocache.AdIdRegistry
import com.wellenex.skin.videocache.AdInfoExtractor

class AdConfigLambda(private val callback: (TaskRecord?) -> Unit): (Int) -> Unit {
    override fun invoke(code: Int) {
        // Code 0 ends with no task; any other code goes on to look up an ad.
        if (code == 0) {
            callback(null)
            return
        }
        val hashMap = AdRequest(SkinManager.context).apply {
            load()
        }
        TaskReporter.fetchAdModel { ad ->
            if (ad == null) {
                TaskReporter.reportAdResult { adResult ->
                    if (adResult == null) {
                        callback(null)
                    } else {
                        val adInfo = adResult.payload.adInfo

                        // A failure while filling or posting reports no task; the fetched-model
                        // branch below has no such guard.
                        try {
                            with(hashMap) {
                                val extractor = AdInfoExtractor
                                put("ad", AdIdRegistry.map[adResult?.adId])
                                put("adType", adResult?.adType)
                                put("adCompany", extractor.company(adInfo))
                                put("adAppName", extractor.appName(adInfo))
                                put("adBundle", extractor.bundle(adInfo))
                                put("adIcon", extractor.icon(adInfo))
                                put("adVersion", extractor.version(adInfo))
                                put("adDesc", extractor.desc(adInfo))
                                put("adDownloadUrl", extractor.downloadUrl(adInfo))
                                put("taskType", "1")
                                // The bundle and ad type are sent both inside the map and as
                                // separate arguments.
                                AdTaskRepository.postWithParams(
                                    extractor.bundle(adInfo),
                                    adResult.adType, this, callback
                                )
                            }
                        } catch (e: Throwable) {
                            callback(null)
                        }
                    }
                }
            } else {

                with(hashMap) {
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

                    AdTaskRepository.postWithParams(
                        ad.adBundle,
                        ad.adSourceType,
                        this, callback
                    )
                }
            }
        }
    }
}
