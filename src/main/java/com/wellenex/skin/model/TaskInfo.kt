package com.wellenex.skin.model

/**
 * One task as the caller sees it: its id, status code and rewards.
 */
data class TaskInfo(
    var id: String,
    var status: String,
    var reward: String?,
    var retention_countdown: String?,
    var nextReward: String?,
    var iconUrl: String?,
    var msg: String?
)
