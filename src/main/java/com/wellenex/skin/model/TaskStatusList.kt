/*
 * A nullable list of UnFinshModel entries from a server reply.
 */
package com.wellenex.skin.model

data class TaskStatusList(val list: List<UnFinshModel>?)
