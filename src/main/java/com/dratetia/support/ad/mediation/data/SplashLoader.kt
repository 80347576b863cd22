package com.dratetia.support.ad.mediation.data

/**
 * Sends a splash request once; later requests are dropped until reset.
 */
class SplashLoader {
    private var requested = false

    fun request(block: () -> Unit) {
        if (requested) return
        requested = true
        block()
    }

    fun reset() {
        requested = false
    }
}
