package com.dratetia.support.ad.report

/**
 * Hears about ads that could not be shown; a host's container may implement it.
 */
interface AdErrorReporter {
    fun report(adIds: Array<String>, message: String?, throwable: Throwable?)
}
