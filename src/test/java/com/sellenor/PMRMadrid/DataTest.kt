/*
 * Exercises the data layer directly against a FeedServer, with no UI. The tests cover the radius
 * filter and favourite flags in StationsRepository, its day-long cache and its behaviour when
 * downloads fail. They also cover which feed entries the parser keeps, which points the Madrid
 * outline contains, and whether a counter in AppPreferences persists.
 */
package com.sellenor.PMRMadrid

import com.sellenor.PMRMadrid.data.geo.MadridPolygonRepository
import com.sellenor.PMRMadrid.data.model.GeoPoint
import com.sellenor.PMRMadrid.data.network.StationXmlItem
import com.sellenor.PMRMadrid.data.network.StationsXmlParser
import com.sellenor.PMRMadrid.data.preferences.AppPreferences
import com.sellenor.PMRMadrid.data.repository.StationsRepository
import com.sellenor.PMRMadrid.util.Constants
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies the Application that these classes take.
 */
@RunWith(RobolectricTestRunner::class)
class DataTest {
    /**
     * This is initialised first, so preferences are cleared before prefs and repo are built.
     */
    private val feed = startFeed()
    private val prefs = AppPreferences(app)
    private val repo = StationsRepository(app, prefs)

    @After
    fun stopFeed() = feed.close()

    @Test
    fun stationsNearTheCentreSortedWithFavourites() = runBlocking {
        prefs.toggleFavourite("40.4125 -3.6960")
        val near = repo.getStations(Constants.INITIAL_LOCATION)
        assertEquals(listOf("Calle de Atocha 120", "Calle de Méndez Álvaro 2", "Paseo del Prado 30"), near.map { it.title })
        assertEquals(listOf(true, false, false), near.map { it.isFavourite })
        // 342 m away: outside the 300 m radius, returned when there is none
        val all = repo.getStations(Constants.INITIAL_LOCATION, filterDistanceMeters = null)
        assertEquals(11, all.size)
        assertTrue(all.any { it.title == "Calle de Alfonso XII 62" })
    }

    @Test
    fun cacheIsFreshForADayThenStaleOnlyWhenTheDownloadFails() = runBlocking {
        repo.getStations(Constants.INITIAL_LOCATION)
        repo.getStations(Constants.INITIAL_LOCATION)
        assertEquals(1, feed.requests)

        prefs.setLastStationsRequestAt(System.currentTimeMillis() - Constants.CACHE_TTL_MILLIS)
        repo.getStations(Constants.INITIAL_LOCATION)
        assertEquals(2, feed.requests)

        prefs.setLastStationsRequestAt(System.currentTimeMillis() - Constants.CACHE_TTL_MILLIS)
        feed.close()
        assertEquals(3, repo.getStations(Constants.INITIAL_LOCATION).size)
    }

    @Test
    fun withoutCacheAFailedDownloadReachesTheCaller() {
        feed.close()
        assertThrows(IOException::class.java) { runBlocking { repo.getStations(Constants.INITIAL_LOCATION) } }
    }

    @Test
    fun parserSkipsIncompleteEntriesAndFallsBackToCoordinatesForTheId() {
        val xml = """<feed xmlns:georss="http://www.georss.org/georss" xmlns:geo="http://www.w3.org/2003/01/geo/wgs84_pos#">
            <title>Feed</title>
            <entry><title>A</title><georss:point>40.1 -3.1</georss:point><geo:lat>40.1</geo:lat><geo:long>-3.1</geo:long></entry>
            <entry><title>B</title><geo:lat>40.2</geo:lat><geo:long>-3.2</geo:long></entry>
            <entry><title>C</title><geo:lat>n/a</geo:lat><geo:long>-3.3</geo:long></entry>
            <entry><geo:lat>40.4</geo:lat><geo:long>-3.4</geo:long></entry>
            </feed>"""
        assertEquals(
            listOf(StationXmlItem("40.1 -3.1", "A", 40.1, -3.1), StationXmlItem("40.2,-3.2", "B", 40.2, -3.2)),
            StationsXmlParser().parse(xml)
        )
    }

    @Test
    fun madridOutlineHoldsTheCentreOnly() {
        val polygon = MadridPolygonRepository(app)
        assertTrue(polygon.contains(Constants.INITIAL_LOCATION))
        assertTrue(polygon.contains(GeoPoint(40.4169, -3.7035))) // Puerta del Sol
        assertFalse(polygon.contains(GeoPoint(40.4818, -3.3644))) // Alcalá de Henares
        assertFalse(polygon.contains(GeoPoint(39.8628, -4.0273))) // Toledo
    }

    @Test
    fun reviewCounterCountsAndIsStored() = runBlocking {
        assertEquals(1, prefs.incrementReviewCounterAndGet())
        assertEquals(2, prefs.incrementReviewCounterAndGet())
        assertEquals(3, AppPreferences(app).incrementReviewCounterAndGet())
    }
}
