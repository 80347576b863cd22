/*
 * The created task's id, rewards and status code, all as Int.
 */
package com.wellenex.skin.model

data class CreatedTask(val taskId: Int, val reward: Int, val nextReward: Int, val status: Int)
