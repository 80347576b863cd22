/*
 * Drives one task's AdStatusInfo from "no app yet" to a download or install, and reports each step
 * to the caller's callback as an OperateState. A task that already has a downloadUrl is downloaded
 * at once. Otherwise TaskReporter is asked for an ad: if one arrives, its details are logged to
 * the server and the app is downloaded, and if none arrives, a reward video is loaded, reported,
 * cached for showing, and its SDK download events are forwarded. The same status object is changed
 * along the way (paths, SDK info, msg) and passed back with every state. Each private callback
 * class carries that status and callback pair down its chain.
 */
package com.wellenex.skin.opt

import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.dratetia.support.ad.business.listener.AdListener
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.model.AdInfo
import com.dratetia.support.ad.tracking.AdControl
import com.dratetia.support.ad.tracking.AdEventRecorder
import com.dratetia.support.ad.tracking.AdFieldExtractor
import com.wellenex.skin.SkinManager
import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.model.BaseResponse
import com.wellenex.skin.network.AppDownloader
import com.wellenex.skin.opt.state.OperateState
import com.wellenex.skin.opt.tracker.DownloadTracker
import com.wellenex.skin.opt.adtask.AdTaskRepository
import com.wellenex.skin.opt.adtask.TaskReporter
import com.wellenex.skin.opt.adtask.db.AdTaskDao
import com.wellenex.skin.request.RequestParams
import com.wellenex.skin.videocache.RewardVideoCache
import com.wellenex.skin.videocache.RewardVideoResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Keeps no fields of its own; all per-task state lives in the AdStatusInfo passed through, so
 * several tasks can be in flight at once.
 */
internal object DownloadTaskHelper {

    /**
     * The callback fires many times per task, for example DOWNLOAD_ING on every progress tick, and
     * fires last with a terminal state such as DOWNLOAD_END, INSTALL_END, PREPA_DOWNLOAD or an
     * error state.
     */
    fun startDownload(
        status: AdStatusInfo,
        callback: (AdStatusInfo, OperateState) -> Unit
    ) {
        // A non-null downloadUrl wins, and no ad is fetched.
        if (status.downloadUrl != null) {
            downloadFromUrl(status, callback)
            return
        }
        
        TaskReporter.fetchAd(DownloadInfoCallback(status, callback))
    }

    /**
     * Uses SdkDownloadCallback, which reports failure as TASK_ERROR_END; the ad-record path uses
     * DownloadCallback, which reports DOWNLOAD_ERROR instead.
     */
    private fun downloadFromUrl(status: AdStatusInfo, callback: (AdStatusInfo, OperateState) -> Unit) {
        AppDownloader.download(
            SkinManager.getContext(),
            status.downloadUrl,
            SdkDownloadCallback(status, callback)
        )
    }

    private class SdkDownloadCallback(
        private val status: AdStatusInfo,
        private val callback: (AdStatusInfo, OperateState) -> Unit
    ) : AppDownloader.Callback {
        override fun onError() {
            callback(status, OperateState.TASK_ERROR_END)
        }

        /**
         * The progress value is not used; each tick only repeats DOWNLOAD_ING.
         */
        override fun onProgress(progress: Int) {
            callback(status, OperateState.DOWNLOAD_ING)
        }

        override fun onComplete(file: File) {
            callback(status, OperateState.DOWNLOAD_END)
        }

        /**
         * The path is stored on status before the callback, so the first DOWNLOAD_ING the caller
         * sees already carries it.
         */
        override fun onStart(file: File) {
            status.updateManual(file.path)
            callback(status, OperateState.DOWNLOAD_ING)
        }
    }

    /**
     * A null ad from TaskReporter means none is available, and the flow falls back to a reward
     * video.
     */
    private class DownloadInfoCallback(
        private val status: AdStatusInfo,
        private val callback: (AdStatusInfo, OperateState) -> Unit
    ) : (AdInfo?) -> Unit {
        override fun invoke(ad: AdInfo?) {
            if (ad == null) {
                showRewardVideo(status, callback)
            } else {
                recordTask(ad, status, callback)
            }
        }
    }

    private fun recordTask(
        ad: AdInfo,
        status: AdStatusInfo,
        callback: (AdStatusInfo, OperateState) -> Unit
    ) {
        // Base params plus the task id and each field of the ad; RecordTaskCallback handles the
        // server's answer.
        val params = RequestParams(SkinManager.getContext())
        params.addBaseParams()
        params.put("id", status.taskId)
        params.put("adCompany", ad.adCompany)
        params.put("adAppName", ad.adName)
        params.put("adBundle", ad.adBundle)
        params.put("adIcon", ad.adIcon)
        params.put("adVersion", ad.adVersion)
        params.put("adDesc", ad.adDesc)
        params.put("adDownloadUrl", ad.adDownloadUrl)
        params.put("adSourceType", ad.adSourceType)
        
        AdTaskRepository.reportTaskLog(params, RecordTaskCallback(status, ad, callback))
    }

    private class RecordTaskCallback(
        private val status: AdStatusInfo,
        private val ad: AdInfo,
        private val callback: (AdStatusInfo, OperateState) -> Unit
    ) : (BaseResponse?) -> Unit {
        override fun invoke(response: BaseResponse?) {
            // A null response (no answer from the server) goes the way of a nonzero code.
            val code = response?.code
            // code is an Int?, so a null response gives null, which is not 0 and takes the else
            // branch.
            if (code == 0) {
                // Fire-and-forget: the result is neither awaited nor used, and the steps below run
                // at once.
                GlobalScope.launch {
                    AdControl.INSTANCE.isBundleAllowed(ad.adBundle)
                }
                // Copies the ad's bundle, name, icon, URL and save path onto status before the
                // install check below reads status.
                status.updateSDKInfo(ad.adBundle, ad.adName, ad.adIcon, ad.adDownloadUrl, ad.savePath)
                val isSkipInstall = AdEventRecorder.instance.isAppInstalled(status.packageName)
                // An app already installed skips the download entirely and ends at INSTALL_END.
                if (isSkipInstall) {
                    callback(status, OperateState.INSTALL_END)
                    return
                }
                val sdkPath = status.sdkPath
                // Downloads only when there is no sdkPath or its file is missing; an existing file
                // is reported as DOWNLOAD_END with no new download.
                if (sdkPath == null || !File(sdkPath).exists()) {
                    downloadIfNotEnded(status, callback)
                } else {
                    callback(status, OperateState.DOWNLOAD_END)
                }
            } else {
                // Codes 30004 and 30006 also trigger a detached AdControl check. Every nonzero
                // code, and no answer, ends in PREPA_DOWNLOAD with the same message.
                when (code) {
                    30004 -> GlobalScope.launch {
                        AdControl.INSTANCE.isSourceTypeAllowed(ad.adSourceType)
                    }
                    30006 -> GlobalScope.launch {
                        AdControl.INSTANCE.isBundleAllowed(ad.adBundle)
                    }
                }
                status.msg = "暂无下载内容，请稍后再试"
                callback(status, OperateState.PREPA_DOWNLOAD)
            }
        }
    }

    /**
     * A task whose state is already DOWNLOAD_END or later gets no new download and no callback.
     * This keeps the tracker's GONE/FAILED fallback from restarting a finished task.
     */
    private fun downloadIfNotEnded(status: AdStatusInfo, callback: (AdStatusInfo, OperateState) -> Unit) {
        if (status.state >= OperateState.DOWNLOAD_END) return
        AppDownloader.download(
            SkinManager.getContext(),
            status.downloadUrl,
            DownloadCallback(status, callback)
        )
    }

    /**
     * Same steps as SdkDownloadCallback; only onError differs, reporting DOWNLOAD_ERROR.
     */
    private class DownloadCallback(
        private val status: AdStatusInfo,
        private val callback: (AdStatusInfo, OperateState) -> Unit
    ) : AppDownloader.Callback {
        override fun onError() {
            callback(status, OperateState.DOWNLOAD_ERROR)
        }

        override fun onProgress(progress: Int) {
            callback(status, OperateState.DOWNLOAD_ING)
        }

        override fun onComplete(file: File) {
            callback(status, OperateState.DOWNLOAD_END)
        }

        override fun onStart(file: File) {
            status.updateManual(file.path)
            callback(status, OperateState.DOWNLOAD_ING)
        }
    }

    private fun showRewardVideo(status: AdStatusInfo, callback: (AdStatusInfo, OperateState) -> Unit) {
        TaskReporter.loadRewardAd(RewardVideoLoadCallback(status, callback))
    }

    private class RewardVideoLoadCallback(
        private val status: AdStatusInfo,
        private val callback: (AdStatusInfo, OperateState) -> Unit
    ) : (RewardVideoResult?) -> Unit {
        override fun invoke(result: RewardVideoResult?) {
            // No video behaves like a failed ad record: the message is set and the state is
            // PREPA_DOWNLOAD.
            if (result == null) {
                status.msg = "暂无下载内容，请稍后再试"
                callback(status, OperateState.PREPA_DOWNLOAD)
                return
            }

            // The cast requires holder.ad to be a TTRewardVideoAd; any other type throws
            // ClassCastException here.
            val ad = result.holder.ad as TTRewardVideoAd

            AdTaskRepository.reportAdInfo(
                status,
                ad,
                RewardVideoCallback(result, status, callback)
            )
        }

        private class RewardVideoCallback(
            private val result: RewardVideoResult,
            private val status: AdStatusInfo,
            private val callback: (AdStatusInfo, OperateState) -> Unit
        ) : (BaseResponse?) -> Unit {
            override fun invoke(response: BaseResponse?) {
                // Both a missing response and a nonzero code end the flow here, before any tracker
                // or cache work.
                if (response == null || response.code != 0) {
                    status.msg = "暂无下载内容，请稍后再试"
                    callback(status, OperateState.PREPA_DOWNLOAD)
                    return
                }

                // The tracker reports its own status codes through AppDownloadStatusCallback,
                // which maps them to OperateState.
                val tracker = DownloadTracker(
                    SkinManager.getContext(),
                    AppDownloadStatusCallback(callback, status)
                )

                // Set before caching; RewardAdListener clears it on error or on close.
                AdOptManager.setRewardVideoShowing(true)

                RewardVideoCache.cache(result, RewardAdListener(status, callback))

                // The is-check smart-casts ad, so the listener is attached to the typed reward ad
                // after it is cached.
                if (result.holder.ad is TTRewardVideoAd) {
                    val ad = result.holder.ad
                    ad.setDownloadListener(AppDownloadListener(callback, status, tracker, ad))
                }
            }

            /**
             * Only show, error and close act: show reports PLAY_VIDEO, and close starts the end
             * check and clears the showing flag.
             */
            private class RewardAdListener(
                private val status: AdStatusInfo,
                private val callback: (AdStatusInfo, OperateState) -> Unit
            ) : AdListener {
                override fun onShow() {
                    callback(status, OperateState.PLAY_VIDEO)
                }

                override fun onVideoComplete() {}

                override fun onError(message: String) {
                    AdOptManager.setRewardVideoShowing(false)
                }

                override fun onSkippedVideo() {}

                override fun onAdClick(ad: AdData) {}

                override fun onAdClose(ad: AdData) {
                    launchVideoEndCheck(status.taskId, callback)
                    AdOptManager.setRewardVideoShowing(false)
                }
                override fun onSuccess() {}
                override fun onAdLoaded() {}
            }

            /**
             * Forwards the SDK's download events. The first active (with bytes), installed or
             * finished event that finds no saved path copies the ad's fields into status and gives
             * the file name to the tracker. Idle, paused and failed events do nothing.
             */
            private class AppDownloadListener(
                private val callback: (AdStatusInfo, OperateState) -> Unit,
                private val status: AdStatusInfo,
                private val tracker: DownloadTracker,
                private val ad: TTRewardVideoAd
            ) : TTAppDownloadListener {
                override fun onIdle() {}

                override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                    callback(status, OperateState.DOWNLOAD_ING)
                    // A blank saved path means this tracker has not recorded the SDK's file yet.
                    // The tracker records it with the first event that reports, and later events
                    // skip this block.
                    val savedPath = tracker.getSavedPath()
                    if (savedPath == null || savedPath.isBlank()) {
                        status.updateSDKInfo(
                            AdFieldExtractor.INSTANCE.rewardPackageName(ad),
                            AdFieldExtractor.INSTANCE.rewardAppName(ad),
                            AdFieldExtractor.INSTANCE.rewardIconUrl(ad),
                            AdFieldExtractor.INSTANCE.rewardDownloadUrl(ad),
                            fileName
                        )
                        // Example: a first event with totalBytes=0 updates status but records no
                        // path, so the next active event repeats the update. Once
                        // totalBytes=5000000 and currBytes=1000, the path is recorded and
                        // reported.
                        if (totalBytes > 0 && currBytes > 0) {
                            tracker.onSavedPath(fileName)
                            tracker.reportDownload()
                        }
                    }
                }

                override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {}

                override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {}

                /**
                 * Unlike onDownloadActive, there is no byte check here; the path is recorded
                 * whenever none was saved. This method makes no callback itself.
                 */
                override fun onInstalled(fileName: String, appName: String) {
                    val savedPath = tracker.getSavedPath()
                    if (savedPath == null || savedPath.isBlank()) {
                        status.updateSDKInfo(
                            AdFieldExtractor.INSTANCE.rewardPackageName(ad),
                            AdFieldExtractor.INSTANCE.rewardAppName(ad),
                            AdFieldExtractor.INSTANCE.rewardIconUrl(ad),
                            AdFieldExtractor.INSTANCE.rewardDownloadUrl(ad),
                            fileName
                        )
                        tracker.onSavedPath(fileName)
                        tracker.reportDownload()
                    }
                }

                /**
                 * Same recording rule as onInstalled, for a finished download that was never seen
                 * as active with bytes.
                 */
                override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
                    val savedPath = tracker.getSavedPath()
                    if (savedPath == null || savedPath.isBlank()) {
                        status.updateSDKInfo(
                            AdFieldExtractor.INSTANCE.rewardPackageName(ad),
                            AdFieldExtractor.INSTANCE.rewardAppName(ad),
                            AdFieldExtractor.INSTANCE.rewardIconUrl(ad),
                            AdFieldExtractor.INSTANCE.rewardDownloadUrl(ad),
                            fileName
                        )
                        tracker.onSavedPath(fileName)
                        tracker.reportDownload()
                    }
                }
            }

            private class AppDownloadStatusCallback(
                private val callback: (AdStatusInfo, OperateState) -> Unit,
                private val status: AdStatusInfo
            ) : (Int) -> Unit {
                /**
                 * Maps the tracker's status to a state; a gone or failed file falls back to a direct
                 * download. Any other value produces no callback.
                 */
                override fun invoke(trackerStatus: Int) {
                    when (trackerStatus) {
                        DownloadTracker.DOWNLOADING -> callback(status, OperateState.DOWNLOAD_ING)
                        DownloadTracker.COMPLETE -> callback(status, OperateState.DOWNLOAD_END)
                        DownloadTracker.INSTALLED -> callback(status, OperateState.INSTALL_END)
                        // When the SDK's file is gone or has failed, a task with both a taskId and
                        // a downloadUrl falls back to a direct download. That download still does
                        // nothing if the state is already DOWNLOAD_END or later. Without both
                        // values, the task ends at TASK_ERROR_END.
                        DownloadTracker.GONE, DownloadTracker.FAILED -> {
                            if (status.taskId == null || status.downloadUrl == null) {
                                callback(status, OperateState.TASK_ERROR_END)
                            } else {
                                downloadIfNotEnded(status, callback)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after the video closes. It looks up the stored task by id off the main thread, and does
     * nothing if there is no record.
     */
    private fun launchVideoEndCheck(taskId: String, callback: (AdStatusInfo, OperateState) -> Unit) {
        GlobalScope.launch {
            val info = AdTaskDao.findByTaskId(taskId) ?: return@launch
            // The callback runs on Main, as a child of the outer coroutine.
            launch(Dispatchers.Main) {
                // Reports PREPA_DOWNLOAD only when the record has no URL and no SDK or manual
                // path. For example, a video closed before any download started leaves all three
                // null. The callback receives the loaded record, not the status object the chain
                // has been changing.
                if (info.downloadUrl == null && info.sdkPath == null && info.manualPath == null) {
                    callback(info, OperateState.PREPA_DOWNLOAD)
                }
            }
        }
    }
}
