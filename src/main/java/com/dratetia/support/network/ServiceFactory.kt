package com.dratetia.support.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Makes the Retrofit services of the server whose base URL the host sets.
 */
object ServiceFactory {
    private var retrofit: Retrofit? = null

    /** The server's base URL, ending in '/'. */
    var baseUrl: String = ""
        @Synchronized set(value) {
            field = value
            retrofit = null
        }

    @Synchronized
    fun <T> create(service: Class<T>): T {
        val built = retrofit ?: Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .also { retrofit = it }
        return built.create(service)
    }
}
