package com.wellenex.skin.videocache

/**
 * A loaded reward video, the id it was loaded for and its network.
 */
class RewardVideoResult(val holder: Holder, val adId: String, val adType: String) {
    /** The network's own ad object. */
    class Holder(val ad: Any)
}
