package com.wellenex.skin.model

import com.wellenex.skin.opt.state.OperateState

/**
 * The checked state of a local task, and whether the task may go on with it.
 */
data class AdStatusResult(val submitGame: Boolean, val state: OperateState)
