/*
 * Keeps the device position in latitude and longitude for whoever reads them after construction.
 * Given fine-location permission, the constructor takes the first enabled provider in the order
 * GPS then network, registers this listener for its updates and passes that provider's last known
 * fix through onLocationChanged, so a cached fix fills the fields at once. Without permission or
 * an enabled provider, canGetLocation stays false and both coordinates stay 0.0.
 */
package com.sollafen.utlobdriver.helper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.content.ContextCompat

/** The device position from the GPS or network provider: the last known fix, then updates */
class GPSTracker(context: Context) : LocationListener {

    var latitude = 0.0
    var longitude = 0.0
    private var canGetLocation = false

    init {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                if (!manager.isProviderEnabled(provider)) continue
                canGetLocation = true
                // Asks for an update every 1000 ms, with no minimum distance between fixes.
                manager.requestLocationUpdates(provider, 1000L, 0f, this)
                manager.getLastKnownLocation(provider)?.let { onLocationChanged(it) }
                break
            }
        }
    }

    fun canGetLocation(): Boolean = canGetLocation

    override fun onLocationChanged(location: Location) {
        latitude = location.latitude
        longitude = location.longitude
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}
}
