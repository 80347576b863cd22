package com.dratetia.support.location

import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import java.io.IOException

object LocationUtils {
    /**
     * The city of the last known location; empty when there is none, or no permission to read it.
     */
    fun getCity(context: Context): String = try {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)?.let {
            @Suppress("DEPRECATION")
            Geocoder(context).getFromLocation(it.latitude, it.longitude, 1)?.firstOrNull()?.locality
        }.orEmpty()
    } catch (e: SecurityException) {
        ""
    } catch (e: IOException) {
        ""
    }
}
