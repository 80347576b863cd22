package com.wellenex.skin.model

/**
 * The server's answer to a task query: the asked task, or all of them.
 */
data class TaskDetail(val taskInfo: TaskList?)
