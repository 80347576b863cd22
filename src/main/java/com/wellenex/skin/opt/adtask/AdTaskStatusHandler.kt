/*
 * Turns an ad task's saved state, or a status code for it, into an AdStatusResult that carries a
 * success flag and the state to act on, and hands it to a callback. handleStatusCode sends codes
 * "0" to "2" to the shared state dispatcher. For codes "3" and "4" it checks that the package is
 * installed, then either saves the new state in the background or reports an error end.
 * checkTaskStatus wraps the callback form as a suspending call. The install and file checks run
 * again on every call, so the same task info can give different results later.
 */
package com.wellenex.skin.opt.adtask

import com.dratetia.support.ad.tracking.AdEventRecorder
import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.model.AdStatusResult
import com.wellenex.skin.opt.state.OperateState
import com.wellenex.skin.opt.adtask.db.AdTaskDao
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own, but handleStatusCode can overwrite the state field of the
 * AdStatusInfo passed in.
 */
object AdTaskStatusHandler {

    // 核心分发逻辑
    // 每个状态分支均有对应回调
    private fun dispatchState(adStatusInfo: AdStatusInfo, callBack: (AdStatusResult) -> Unit) {
        when (adStatusInfo.state) {
            OperateState.DOWNLOAD_ERROR -> {
                callBack(AdStatusResult(true, OperateState.DOWNLOAD_ERROR))
            }
            OperateState.PREPA_DOWNLOAD -> {
                callBack(AdStatusResult(true, OperateState.PREPA_DOWNLOAD))
            }
            OperateState.PLAY_VIDEO -> {
                callBack(AdStatusResult(true, OperateState.PREPA_DOWNLOAD))
            }
            OperateState.DOWNLOAD_ING -> {
                // The install check comes first, so an app installed while its download is still
                // marked in progress reports INSTALL_END.
                if (AdEventRecorder.instance.isAppInstalled(adStatusInfo.packageName)) {
                    callBack(AdStatusResult(true, OperateState.INSTALL_END))
                } else if (!adStatusInfo.manualPath.isNullOrEmpty()) {
                    callBack(AdStatusResult(true, adStatusInfo.state))
                } else if (!adStatusInfo.sdkPath.isNullOrEmpty()) {
                    callBack(AdStatusResult(true, adStatusInfo.state))
                } else {
                    callBack(AdStatusResult(false, OperateState.TASK_ERROR_END))
                }
            }
            OperateState.DOWNLOAD_END -> {
                if (AdEventRecorder.instance.isAppInstalled(adStatusInfo.packageName)) {
                    callBack(AdStatusResult(true, OperateState.INSTALL_END))
                } else if (adStatusInfo.manualPath.isNullOrEmpty() && adStatusInfo.sdkPath.isNullOrEmpty()) {
                    callBack(AdStatusResult(false, OperateState.TASK_ERROR_END))
                } else if (!adStatusInfo.manualPath.isNullOrEmpty() && File(adStatusInfo.manualPath!!).exists()) {
                    callBack(AdStatusResult(true, adStatusInfo.state))
                } else if (!adStatusInfo.sdkPath.isNullOrEmpty() && File(adStatusInfo.sdkPath!!).exists()) {
                    callBack(AdStatusResult(true, adStatusInfo.state))
                } else {
                    // 有路径但文件已不存在，需重新下载
                    callBack(AdStatusResult(false, OperateState.PREPA_DOWNLOAD))
                }
            }
            // These finished states stay valid only while the app is still installed; uninstalling
            // it turns them into TASK_ERROR_END.
            OperateState.INSTALL_END,
            OperateState.OPEN_END,
            OperateState.RETENTION_END -> {
                if (AdEventRecorder.instance.isAppInstalled(adStatusInfo.packageName)) {
                    callBack(AdStatusResult(true, adStatusInfo.state))
                } else {
                    callBack(AdStatusResult(false, OperateState.TASK_ERROR_END))
                }
            }
            // These states always give a failed result, whatever the installed or file state.
            OperateState.TASK_ERROR_END,
            OperateState.NOTHING,
            OperateState.TASK_NORMAL_END -> {
                callBack(AdStatusResult(false, OperateState.TASK_ERROR_END))
            }
        }
    }

    /**
     * Public callback entry point; it gives the same results as status codes "0" to "2".
     */
    fun handleAdStatus(adStatusInfo: AdStatusInfo, callBack: (AdStatusResult) -> Unit) {
        dispatchState(adStatusInfo, callBack)
    }

    // 挂起版本: 直接返回结果
    // 出现异常时返回 null；未知状态码返回 TASK_ERROR_END
    suspend fun checkTaskStatus(adStatusInfo: AdStatusInfo, status: String): AdStatusResult? {
        // Each branch calls the callback as its last step, so a throw happens before any resume
        // and the null resume runs at most once.
        return suspendCoroutine { continuation ->
            try {
                // The callback's result becomes the value the suspended caller receives.
                handleStatusCode(adStatusInfo, status) { result ->
                    continuation.resume(result)
                }
            } catch (_: Throwable) {
                continuation.resume(null)
            }
        }
    }

    // "0","1","2" → 分发到状态机
    // "3" → 广告已启动，检查安装 + 上报 OPEN_END
    // "4" → 广告留存成功，检查安装 + 上报 RETENTION_END
    // 其他状态码 → 任务异常结束 (TASK_ERROR_END)
    fun handleStatusCode(adStatusInfo: AdStatusInfo, statusCode: String, callBack: (AdStatusResult) -> Unit) {
        // Codes are matched as exact strings, so values such as "03" or " 3" fall to the else
        // branch.
        when (statusCode) {
            "0", "1", "2" -> {
                dispatchState(adStatusInfo, callBack)
            }
            "3" -> {
                if (AdEventRecorder.instance.isAppInstalled(adStatusInfo.packageName)) {
                    // The state is set before the launch so that the saved record carries
                    // OPEN_END. The callback runs without waiting for the database write to
                    // finish.
                    adStatusInfo.state = OperateState.OPEN_END
                    GlobalScope.launch { AdTaskDao.update(adStatusInfo) }
                    callBack(AdStatusResult(true, OperateState.OPEN_END))
                } else {
                    // On this path the task's stored state is left unchanged; only the report and
                    // the callback carry TASK_ERROR_END.
                    TaskReporter.reportStatus(adStatusInfo.taskId, OperateState.TASK_ERROR_END.code)
                    callBack(AdStatusResult(false, OperateState.TASK_ERROR_END))
                }
            }
            "4" -> {
                // Works like code "3" but records RETENTION_END. Neither code looks at the task's
                // previous state.
                if (AdEventRecorder.instance.isAppInstalled(adStatusInfo.packageName)) {
                    adStatusInfo.state = OperateState.RETENTION_END
                    GlobalScope.launch { AdTaskDao.update(adStatusInfo) }
                    callBack(AdStatusResult(true, OperateState.RETENTION_END))
                } else {
                    TaskReporter.reportStatus(adStatusInfo.taskId, OperateState.TASK_ERROR_END.code)
                    callBack(AdStatusResult(false, OperateState.TASK_ERROR_END))
                }
            }
            else -> callBack(AdStatusResult(false, OperateState.TASK_ERROR_END))
        }
    }
}
