/*
 * Models a map station with coordinates and a favourite flag, which converts to GeoPoint or LatLng
 * and measures its distance to a centre.
 */
package com.sellenor.PMRMadrid.data.model

import android.location.Location
import com.google.android.gms.maps.model.LatLng

data class Station(
    val id: String,
    val title: String,
    val latitude: Double,
    val longitude: Double,
    val isFavourite: Boolean = false
) {
    fun toGeoPoint(): GeoPoint = GeoPoint(latitude = latitude, longitude = longitude)

    fun toLatLng(): LatLng = LatLng(latitude, longitude)

    fun distanceMetersTo(center: GeoPoint): Float {
        val distances = FloatArray(1)
        // Given a one-slot array, Location.distanceBetween fills in only the distance in metres
        // and skips the bearings.
        Location.distanceBetween(
            latitude,
            longitude,
            center.latitude,
            center.longitude,
            distances
        )
        return distances.firstOrNull() ?: Float.MAX_VALUE
    }
}
