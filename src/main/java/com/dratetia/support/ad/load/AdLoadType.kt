/*
 * Kinds of ad load; Interstitial is the only one defined.
 */
package com.dratetia.support.ad.load

enum class AdLoadType {
    Interstitial
}
