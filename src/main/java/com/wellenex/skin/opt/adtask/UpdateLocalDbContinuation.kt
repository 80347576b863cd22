package com.wellenex.skin.opt.adtask

import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.opt.adtask.db.AdTaskDao

/**
 * Fields are copied one by one, so any AdStatusInfo field not listed here is stored with its
 * default.
 */
suspend fun updateLocalDb(task: AdStatusInfo) {
    // Stores a copy of the task; the last constructor parameter keeps its default
    AdTaskDao.insert(
        AdStatusInfo(
            task.taskId,
            task.state,
            task.packageName,
            task.appName,
            task.iconUrl,
            task.downloadUrl,
            task.sdkPath,
            task.manualPath,
            task.reward,
            task.retentionReward,
            task.retentionRewardTime
        )
    )
}
