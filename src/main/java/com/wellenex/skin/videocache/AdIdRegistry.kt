package com.wellenex.skin.videocache

/**
 * The host's names for its ad ids, sent with a task request.
 */
object AdIdRegistry {
    val map: MutableMap<String, String> = mutableMapOf()
}
