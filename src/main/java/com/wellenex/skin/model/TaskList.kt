/*
 * Holds a server reply's list of TaskInfo entries.
 */
package com.wellenex.skin.model

data class TaskList(val list: List<TaskInfo>)
