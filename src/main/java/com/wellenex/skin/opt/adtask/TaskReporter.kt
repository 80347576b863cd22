package com.wellenex.skin.opt.adtask

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.dratetia.support.ad.model.AdInfo
import com.dratetia.support.ad.tracking.AdControl
import com.dratetia.support.ad.tracking.AdEventRecorder
import com.wellenex.skin.SkinManager
import com.wellenex.skin.config.RemoteConfig
import com.wellenex.skin.opt.state.OperateState
import com.wellenex.skin.videocache.RewardVideoResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object TaskReporter {

    /**
     * The server's status for a local state code; null for the states the server does not keep.
     */
    fun mapStatus(localCode: String): String? = when (localCode) {
        OperateState.PREPA_DOWNLOAD.code -> "0"
        OperateState.DOWNLOAD_END.code -> "1"
        OperateState.INSTALL_END.code -> "2"
        OperateState.OPEN_END.code -> "3"
        OperateState.RETENTION_END.code -> "4"
        OperateState.TASK_NORMAL_END.code -> "5"
        OperateState.TASK_ERROR_END.code -> "6"
        else -> null
    }

    fun reportStatus(taskId: String, localCode: String) {
        AdTaskRepository.updateTaskStatus(taskId, localCode, null)
    }

    /**
     * The newest recorded ad whose app is not installed yet, or null; the callback runs on Main.
     */
    fun fetchAd(callback: (AdInfo?) -> Unit) {
        GlobalScope.launch {
            val ad = AdControl.INSTANCE.cachedAds.firstOrNull {
                !AdEventRecorder.instance.isAppInstalled(it.adBundle)
            }
            launch(Dispatchers.Main) {
                callback(ad)
            }
        }
    }

    /**
     * Loads the reward video whose id the remote config gives; null when none loads.
     */
    fun loadRewardAd(callback: (RewardVideoResult?) -> Unit) {
        val adId = RemoteConfig.get("reward_video_id").orEmpty()
        TTAdNative(SkinManager.getContext()).loadRewardVideoAd(adId, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String?) = callback(null)

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) =
                callback(RewardVideoResult(RewardVideoResult.Holder(ad), adId, "tt"))
        })
    }
}
