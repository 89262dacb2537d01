/*
 * Latitude and longitude pair; toLatLng passes both values to Google Maps.
 */
package com.sellenor.PMRMadrid.data.model

import com.google.android.gms.maps.model.LatLng

data class GeoPoint(
    val latitude: Double,
    val longitude: Double
) {
    fun toLatLng(): LatLng = LatLng(latitude, longitude)
}
