/*
 * Gives the list of stations, built from an XML document that is downloaded and cached in the app
 * cache directory. getStations calls getAllStations, which calls getStationsXml. getAllStations
 * parses the XML, marks each station that is a favourite in the preferences, sorts by title and
 * may then filter by distance. getStationsXml reads the cache file while hasValidCache holds;
 * otherwise it downloads, saves the file and stores the request time in preferences. If the
 * download fails, it returns any existing cache file, however old.
 */
package com.sellenor.PMRMadrid.data.repository

import android.content.Context
import com.sellenor.PMRMadrid.data.model.GeoPoint
import com.sellenor.PMRMadrid.data.model.Station
import com.sellenor.PMRMadrid.data.network.StationsXmlParser
import com.sellenor.PMRMadrid.data.preferences.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

class StationsRepository(
    private val context: Context,
    private val appPreferences: AppPreferences,
    private val parser: StationsXmlParser = StationsXmlParser(),
    private val httpClient: OkHttpClient = OkHttpClient()
) {
    private companion object {
        const val STATIONS_XML_URL = "https://datos.madrid.es/egob/catalogo/208083-6-estacionamiento-pmr.geo"
        const val STATIONS_CACHE_FILE_NAME = "stations_cache.xml"
        const val DEFAULT_RADIUS_METERS = 300.0
        /**
         * The L on the last factor makes the product a Long: 86,400,000 ms.
         */
        const val ONE_DAY_MS = 24 * 60 * 60 * 1000L
    }

    /**
     * Lazy, so context.cacheDir is first read on first use.
     */
    private val stationsCacheFile: File by lazy {
        File(context.cacheDir, STATIONS_CACHE_FILE_NAME)
    }

    suspend fun getStations(
        center: GeoPoint,
        filterDistanceMeters: Double? = DEFAULT_RADIUS_METERS,
        forceRefresh: Boolean = false,
    ): List<Station> {
        val stations = getAllStations(forceRefresh = forceRefresh)
        // A null radius turns the filter off.
        if (filterDistanceMeters == null) {
            return stations
        }

        // Strict less-than, so a station exactly at the radius is left out.
        return stations.filter { it.distanceMetersTo(center) < filterDistanceMeters }
    }

    suspend fun getAllStations(forceRefresh: Boolean = false): List<Station> {
        val xml = getStationsXml(forceRefresh = forceRefresh)
        // Favourites are read once per call, and a station is marked only when its id is in this
        // collection.
        val favourites = appPreferences.getFavourites()

        return parser.parse(xml)
            .map { station ->
                Station(
                    id = station.id,
                    title = station.title,
                    latitude = station.latitude,
                    longitude = station.longitude,
                    isFavourite = favourites.contains(station.id),
                )
            }
            .sortedBy { it.title.lowercase() }
    }

    private suspend fun getStationsXml(forceRefresh: Boolean): String {
        return withContext(Dispatchers.IO) {
            // forceRefresh skips only this check; a failed download below can still return the
            // cached file.
            if (!forceRefresh && hasValidCache()) {
                return@withContext stationsCacheFile.readText()
            }

            val request = Request.Builder()
                .url(System.getProperty("pmr.stations.url") ?: STATIONS_XML_URL)
                .get()
                .addHeader("Content-Type", "application/xml; charset=utf-8")
                .addHeader("Accept", "application/xml")
                .build()

            runCatching {
                val body = httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("Unexpected HTTP status ${response.code}")
                    }
                    // A missing body becomes an empty string, which is then rejected as blank.
                    response.body?.string().orEmpty()
                }

                if (body.isBlank()) {
                    throw IOException("Stations response body is empty")
                }

                stationsCacheFile.writeText(body)
                // The time is stored only after a successful, non-blank download, so hasValidCache
                // measures age from this point.
                appPreferences.setLastStationsRequestAt(System.currentTimeMillis())
                body
            }.getOrElse { error ->
                // Fall back to a stale cache when the download fails
                if (stationsCacheFile.exists()) {
                    stationsCacheFile.readText()
                } else {
                    throw error
                }
            }
        }
    }

    private suspend fun hasValidCache(): Boolean {
        if (!stationsCacheFile.exists()) {
            return false
        }

        val lastRequestAt = appPreferences.getLastStationsRequestAt()
        // With no stored time, the file counts as stale even if it exists.
        if (lastRequestAt <= 0L) {
            return false
        }

        val elapsed = System.currentTimeMillis() - lastRequestAt
        // Valid when 0 ≤ elapsed < 86,400,000 ms, so a request 23 hours ago counts and one 24
        // hours ago does not. A negative gap, from a clock set back, also fails.
        return elapsed in 0 until ONE_DAY_MS
    }
}
