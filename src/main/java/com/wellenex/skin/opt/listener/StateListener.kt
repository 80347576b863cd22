package com.wellenex.skin.opt.listener

import com.wellenex.skin.model.AdStatusInfo

/**
 * One step of a task, chosen by its stored state.
 */
interface StateListener {
    fun onTaskIdle(info: AdStatusInfo)

    fun onTaskPrepared(info: AdStatusInfo)

    fun onTaskStart(info: AdStatusInfo)

    fun onTaskDownloading(info: AdStatusInfo)

    fun onTaskInstall(info: AdStatusInfo)

    fun onTaskError(info: AdStatusInfo)

    fun onTaskRetry(info: AdStatusInfo)

    fun onRewardUpdate(info: AdStatusInfo)
}
