package com.wellenex.skin.opt.state

/**
 * LOCAL_DOWNLOAD states are applied on the device first; REMOTE ones only once the server agrees.
 */
enum class StateCategory {
    LOCAL_DOWNLOAD,
    REMOTE
}
