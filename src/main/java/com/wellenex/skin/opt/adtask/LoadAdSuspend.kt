package com.wellenex.skin.opt.adtask

import com.wellenex.skin.model.AdTaskModel

/**
 * Hands the model straight to the callback; nothing here suspends.
 */
suspend fun loadAdSuspend(callback: (AdTaskModel) -> Unit, model: AdTaskModel) {
    callback(model)
}
