/*
 * Passes the given task straight to the callback; it never actually suspends.
 */
package com.wellenex.skin.opt.adtask

import com.wellenex.skin.model.TaskInfo

suspend fun loadAdSuspend(callback: (TaskInfo) -> Unit, model: TaskInfo) {
    callback(model)
}
