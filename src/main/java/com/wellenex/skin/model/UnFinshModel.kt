package com.wellenex.skin.model

/**
 * Every field is a string, including the reward, expiration and countdown values.
 */
data class UnFinshModel(
    val id: String, // 未完成任务id
    val status: String, //任务状态
    val reward: String, //任务奖励
    val nextReward: String, //下阶段奖励
    val expiration_time: String, //过期时间
    val retention_countdown: String //留存倒计时
)
