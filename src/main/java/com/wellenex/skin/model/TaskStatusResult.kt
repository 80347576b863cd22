package com.wellenex.skin.model

/**
 * The task's server status after a reward claim.
 */
data class TaskStatusResult(val status: String?)
