/*
 * Applies an AdStatusResult to one task's local record, taking its progress from the first item of
 * a list. When submitGame is set, the first item's reward, countdown and next reward, plus the new
 * state, are written into the AdStatusInfo. The record is saved in the background and the caller
 * receives a matching TaskInfo. Otherwise the state code is reported and the caller receives null.
 */
package com.wellenex.skin.opt.adtask

import com.wellenex.skin.model.AdStatusInfo
import com.wellenex.skin.model.AdStatusResult
import com.wellenex.skin.model.TaskInfo
import com.wellenex.skin.model.UnFinshModel
import com.wellenex.skin.opt.adtask.db.AdTaskDao
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SynSingleProgressCallback(private val items: List<UnFinshModel>
                                , private val localInfo: AdStatusInfo
                                , private val callback: ((TaskInfo?) -> Unit)?
                                , private val taskId: String
) : (AdStatusResult) -> Unit {
    override fun invoke(result: AdStatusResult) {
        if (result.submitGame) {
            // 更新表中的数据
            val first = items[0]
            localInfo.retentionReward = first.nextReward
            localInfo.retentionRewardTime = first.retention_countdown
            localInfo.reward = first.reward
            localInfo.state = result.state
            // 插入表中
            GlobalScope.launch {
                AdTaskDao.insert(localInfo)
            }
            callback?.invoke(
                TaskInfo(
                    id = taskId,
                    status = result.state.code,
                    reward = first.reward,
                    retention_countdown = first.retention_countdown,
                    nextReward = first.nextReward,
                    iconUrl = localInfo.iconUrl,
                    null)
            )
        } else {
            TaskReporter.reportStatus(taskId, result.state.code)
            callback?.invoke(null)
        }
    }
}
