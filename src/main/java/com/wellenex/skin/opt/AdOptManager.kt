package com.wellenex.skin.opt

import androidx.fragment.app.FragmentActivity
import com.dratetia.support.ad.tracking.AdControl
import com.wellenex.skin.config.RemoteConfig
import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.model.TaskInfo
import com.wellenex.skin.model.TaskList
import com.wellenex.skin.opt.adtask.AdTaskRepository
import com.wellenex.skin.opt.adtask.TaskReporter
import com.wellenex.skin.opt.adtask.db.AdTaskDao
import com.wellenex.skin.opt.state.OperateState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AdOptManager(val activity: FragmentActivity) {
    companion object {
        fun init() {
            AdControl.INSTANCE.setEnabled(isAdRecordEnabled(), getAdRecordTimeout())
        }

        // 获取远程开关设置
        private fun isAdRecordEnabled() = runCatching {
            // Missing, blank or failing config falls back to enabled; any other non-blank value
            // except "1" disables recording.
            RemoteConfig.get("ad_record_enable")?.takeUnless { it.isBlank() }?.let { it == "1" }
        }.getOrNull() ?: true

        // 获取远程广告记录超时时间
        fun getAdRecordTimeout() = runCatching {
            // A non-numeric value throws inside runCatching, so it falls back to 24*60*60 = 86400,
            // like a missing or blank value.
            RemoteConfig.get("ad_record_time_out")?.takeUnless { it.isBlank() }?.let { it.toLong() }
        }.getOrNull() ?: 24 * 60 * 60L

        // 空实现
        fun setDebug(debug: Boolean) {
        }

        private var rewardVideoShowing = false

        // 激励视频展示中
        fun setRewardVideoShowing(showing: Boolean) {
            rewardVideoShowing = showing
        }
    }

    private fun runTaskNext(taskId: String, callback: (AdStatusInfo?) -> Unit) {
        val taskBusiness = StateFlowOperate.createListener(activity, callback)
        // The status lookup runs off the main thread; every handler below is called on Main.
        GlobalScope.launch {
            val adtaskState = AdTaskDao.findByTaskId(taskId)
            launch(Dispatchers.Main) {
                // A missing status reaches the callback as null, which runTask turns into
                // TASK_ERROR_END.
                if (adtaskState == null) {
                    callback.invoke(null)
                    return@launch
                }
                // Runs for every found status before the state-specific handler.
                taskBusiness.onTaskRetry(adtaskState)
                when (adtaskState.state) {
                    OperateState.PREPA_DOWNLOAD -> taskBusiness.onTaskPrepared(adtaskState)
                    OperateState.PLAY_VIDEO -> taskBusiness.onTaskIdle(adtaskState)
                    OperateState.DOWNLOAD_ING -> taskBusiness.onTaskDownloading(adtaskState)
                    // A download error follows the same path as PREPA_DOWNLOAD.
                    OperateState.DOWNLOAD_ERROR -> taskBusiness.onTaskPrepared(adtaskState)
                    OperateState.DOWNLOAD_END -> taskBusiness.onTaskInstall(adtaskState)
                    OperateState.INSTALL_END -> taskBusiness.onTaskStart(adtaskState)
                    OperateState.OPEN_END -> taskBusiness.onRewardUpdate(adtaskState)
                    OperateState.RETENTION_END -> taskBusiness.onTaskStart(adtaskState)
                    else -> taskBusiness.onTaskError(adtaskState)
                }
            }
        }
    }

    fun runTask(taskId: String, result: (TaskInfo) -> Unit) {
        runTaskNext(taskId) { taskDetail ->
            if (taskDetail != null) {
                result(
                    TaskInfo(
                        taskDetail.taskId,
                        taskDetail.state.code,
                        taskDetail.reward,
                        taskDetail.retentionRewardTime,
                        taskDetail.retentionReward,
                        taskDetail.iconUrl,
                        taskDetail.msg
                    )
                )
            } else {
                // The caller gets the error result before the failure is reported.
                result(
                    TaskInfo(taskId, OperateState.TASK_ERROR_END.code, null, null, null, null, null)
                )
                TaskReporter.reportStatus(taskId, OperateState.TASK_ERROR_END.code)
            }
        }
    }

    fun observeAllTasks(result: (TaskInfo?) -> Unit) {
        AdTaskRepository.getAdTask(result)
    }

    fun observeTaskList(results: (TaskList?) -> Unit) {
        AdTaskRepository.getDefaultTask(results)
    }

    fun observeTask(taskId: String, force: Boolean, result: (TaskInfo?) -> Unit) {
        AdTaskRepository.queryTask(taskId, force, result)
    }
}
