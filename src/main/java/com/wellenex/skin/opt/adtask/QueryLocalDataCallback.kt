/*
 * Applies an AdStatusResult to one task. When submitGame is set, it copies the new state into the
 * given AdStatusInfo, saves it in the background and hands the caller a TaskInfo built from that
 * record. Otherwise it reports the state code for the task and hands the caller null.
 */
package com.wellenex.skin.opt.adtask

import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.model.AdStatusResult
import com.wellenex.skin.model.TaskInfo
import com.wellenex.skin.opt.adtask.db.AdTaskDao
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class QueryLocalDataCallback(val localInfo: AdStatusInfo
                             , val callback: ((TaskInfo?) -> Unit)?
                             , val taskId: String
) : (AdStatusResult) -> Unit {
    override fun invoke(result: AdStatusResult) {
        if (result.submitGame) {
            localInfo.state = result.state
            // 插入表中
            GlobalScope.launch {
                AdTaskDao.insert(localInfo)
            }
            callback?.invoke(
                TaskInfo(
                    id = taskId,
                    status = result.state.code,
                    reward = localInfo.reward,
                    retention_countdown = localInfo.retentionRewardTime,
                    nextReward = localInfo.retentionReward,
                    iconUrl = localInfo.iconUrl,
                    null)
            )
        } else {
            TaskReporter.reportStatus(taskId, result.state.code)
            callback?.invoke(null)
        }
    }
}
