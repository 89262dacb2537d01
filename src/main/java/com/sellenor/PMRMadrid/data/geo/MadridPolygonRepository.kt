/*
 * Loads the polygon in the Madridgeo.json asset once, caches it and tests whether a GeoPoint lies
 * inside it; contains calls getPolygonPoints, which parses the file on first use.
 */
package com.sellenor.PMRMadrid.data.geo

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.sellenor.PMRMadrid.data.model.GeoPoint
import org.json.JSONArray

/**
 * Handles loading and caching the Madrid polygon geometry from assets.
 */
class MadridPolygonRepository(private val context: Context) {

    /**
     * Volatile so that threads on the unlocked fast path see a list written under the lock.
     */
    @Volatile
    private var cachedPolygon: List<LatLng>? = null

    fun getPolygonPoints(): List<LatLng> {
        val current = cachedPolygon
        if (current != null) return current

        // Rechecked under the lock so that concurrent first callers parse the file only once; if
        // loading throws, the cache stays null and a later call retries.
        synchronized(this) {
            return cachedPolygon ?: run {
                val loaded = loadPolygonFromAssets()
                cachedPolygon = loaded
                loaded
            }
        }
    }

    fun contains(point: GeoPoint): Boolean {
        val polygon = getPolygonPoints()
        // If the file has no valid pairs, no point counts as inside.
        if (polygon.isEmpty()) return false
        return PolyUtil.containsLocation(point.toLatLng(), polygon, true)
    }

    private fun loadPolygonFromAssets(): List<LatLng> {
        val json = context.assets.open("Madridgeo.json")
            .bufferedReader()
            .use { it.readText() }

        val array = JSONArray(json)
        val points = ArrayList<LatLng>(array.length())

        for (i in 0 until array.length()) {
            val coords = array.optJSONArray(i) ?: continue
            if (coords.length() >= 2) {
                val lng = coords.optDouble(0)   // x[0] is Longitude
                val lat = coords.optDouble(1)   // x[1] is Latitude

                // optDouble gives NaN for missing or non-numeric values, so those pairs are
                // dropped.
                if (!lat.isNaN() && !lng.isNaN()) {
                    points.add(LatLng(lat, lng))
                }
            }
        }
        return points
    }

}
