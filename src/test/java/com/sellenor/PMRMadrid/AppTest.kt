/*
 * Drives the app through its UI the way a user would. Each test starts from empty preferences and
 * a fresh FeedServer. It launches MainActivity with the launcher intent, takes the activity's
 * MapViewModel to read state and trigger actions, and waits until stations have arrived. Checks
 * look at composed text, DataStore contents, toasts and the intents the app starts, all through
 * Robolectric shadows. @After closes the last scenario and then the server.
 */
package com.sellenor.PMRMadrid

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.sellenor.PMRMadrid.data.model.GeoPoint
import com.sellenor.PMRMadrid.data.preferences.AppPreferences
import com.sellenor.PMRMadrid.ui.map.MapViewModel
import com.sellenor.PMRMadrid.util.Constants
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The jobs as a user meets them: MainActivity started as the launcher starts it, the feed from stubs/. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * This rule has no activity of its own; it attaches to whichever activity the scenario
     * launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * JUnit builds a new instance for each test, so this wipes the stored preferences and starts a
     * server whose request count is 0. It runs before prefs is created.
     */
    private val feed = startFeed()
    /**
     * Tests use this to write the info flag and to read back what the activity stored, such as
     * favourites.
     */
    private val prefs = AppPreferences(app)
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var vm: MapViewModel

    @After
    fun stop() {
        scenario.close()
        feed.close()
    }

    /**
     * With skipInfo, the info flag is set before launch, and the wait also requires the map's list
     * button to be visible. Without it, the wait covers only the arrival of stations.
     */
    private fun launch(skipInfo: Boolean = true) {
        if (skipInfo) runBlocking { prefs.setNotShowInfo(true) }
        scenario = ActivityScenario.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // onActivity runs on the main thread, so vm holds the view model of the launched activity.
        scenario.onActivity { vm = ViewModelProvider(it)[MapViewModel::class.java] }
        until { vm.uiState.value.stations.isNotEmpty() && (!skipInfo || shows(text(R.string.list_title))) }
    }

    /** Robolectric's main looper runs only while the test idles: the app's coroutines resume there. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(5_000) { compose.waitForIdle(); condition() }

    /**
     * Formats with arguments, for example list_spots_count with 11.
     */
    private fun text(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * Only clickable nodes match, so plain text with the same label is skipped. onNode fails
     * unless exactly one node matches.
     */
    private fun click(id: Int) = compose.onNode(hasText(text(id)) and hasClickAction()).performClick()
    /**
     * onAllNodes does not fail on zero matches, so this helper can also check that text is absent.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun nextIntent(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun startShowsTheInitialInfo() {
        launch(skipInfo = false)
        compose.onNodeWithText(text(R.string.initial_info_title)).assertExists()
    }

    /**
     * Understand hides the info only for that run. Not-show-more stores the flag, and the wait
     * until it reads true makes sure the stored value is in place before the activity closes. The
     * third launch must then open straight to the map.
     */
    @Test
    fun understandHidesTheInfoForThisRunAndNotShowMoreForGood() {
        launch(skipInfo = false)
        click(R.string.button_understand)
        assertEquals(false, shows(text(R.string.initial_info_title)))
        scenario.close()

        launch(skipInfo = false)
        click(R.string.not_show_more)
        until { runBlocking { prefs.notShowInfoFlow.first() } }
        scenario.close()
        launch(skipInfo = false)
        until { !shows(text(R.string.initial_info_title)) }
        compose.onNodeWithText(text(R.string.list_title)).assertExists()
    }

    @Test
    fun tabsSwitchBetweenMapAndSettingsAndSurviveRecreation() {
        launch()
        click(R.string.settings_title)
        scenario.recreate()
        compose.onNodeWithText(text(R.string.settings_data)).assertExists()
        click(R.string.map_title)
        compose.onNodeWithText(text(R.string.list_title)).assertExists()
    }

    @Test
    fun settingsRowsOpenTheirAddressesAndTheMailFallback() {
        launch()
        click(R.string.settings_title)
        click(R.string.settings_data)
        assertEquals(Constants.INFO_DATA_URL, nextIntent().dataString)
        click(R.string.settings_contact)
        assertEquals("mailto:${Constants.SUPPORT_EMAIL}", nextIntent().dataString)
        shadowOf(app).checkActivities(true)
        click(R.string.settings_contact)
        assertEquals(text(R.string.settings_email_fallback), ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText(text(R.string.version_label, "1.0")).assertExists()
    }

    @Test
    fun stationsNearTheCentreAtStartAndAfterAMapMove() {
        launch()
        assertEquals(3, vm.uiState.value.stations.size)
        vm.onMapRegionChanged(GeoPoint(40.4169, -3.7035))
        until { vm.uiState.value.stations.map { it.title } == listOf("Plaza de la Puerta del Sol 1") }
    }

    @Test
    fun locationFixesInsideAndOutsideMadrid() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        launch()
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // The helper delivers a GPS position, stamped with the current elapsed time, to the
        // registered listeners.
        fun fix(lat: Double, lon: Double) = locations.simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat
                longitude = lon
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            }
        )
        fix(39.8628, -4.0273) // Toledo
        compose.onNodeWithText(text(R.string.error_out_madrid)).assertExists()
        assertEquals(Constants.INITIAL_LOCATION, vm.uiState.value.cameraTarget)
        compose.onNodeWithText("OK").performClick()
        assertEquals(false, shows(text(R.string.error_out_madrid)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)) // updates come at most every 10 s
        fix(40.4169, -3.7035)
        until { vm.uiState.value.userLocation == GeoPoint(40.4169, -3.7035) }
    }

    @Test
    fun deniedLocationCentresOnMadrid() {
        launch()
        scenario.onActivity {
            val request = shadowOf(it).lastRequestedPermission
            it.onRequestPermissionsResult(
                request.requestCode,
                request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
            )
        }
        assertEquals(Constants.INITIAL_LOCATION, vm.uiState.value.cameraTarget)
    }

    @Test
    fun selectedStationCardFavouriteAndClose() {
        // The id uses the feed's space-separated point form. With the list closed, the card holds
        // the only toggleable node on screen.
        launch()
        vm.onStationMarkerSelected("40.4125 -3.6960")
        compose.onNodeWithText("Calle de Atocha 120").assertExists()
        compose.onNode(isToggleable()).performClick()
        // The wait lets the toggle reach DataStore before the stored favourites are read.
        until { vm.uiState.value.selectedStation?.isFavourite == true }
        assertEquals(setOf("40.4125 -3.6960"), runBlocking { prefs.getFavourites() })
        compose.onNode(isToggleable()).assertIsOn()
        compose.onNodeWithContentDescription(text(android.R.string.cancel)).performClick()
        assertNull(vm.uiState.value.selectedStation)
        assertEquals(false, shows("Calle de Atocha 120"))
    }

    @Test
    fun stationListSearchAndSelection() {
        launch()
        click(R.string.list_title)
        until { shows(text(R.string.list_spots_count, 11)) }
        compose.onNode(hasSetTextAction()).performTextInput("CALLE")
        compose.onNodeWithText(text(R.string.list_spots_count, 6)).assertExists()
        compose.onNode(hasSetTextAction()).performTextReplacement("zzz")
        compose.onNodeWithText(text(R.string.list_empty)).assertExists()
        compose.onNode(hasSetTextAction()).performTextReplacement("gran")
        compose.onNodeWithText("Gran Vía 50").performClick()
        assertEquals("Gran Vía 50", vm.uiState.value.selectedStation?.title)
        assertEquals(GeoPoint(40.42, -3.708), vm.uiState.value.cameraTarget)
        assertEquals(Constants.SELECTED_STATION_ZOOM, vm.uiState.value.cameraZoom)
        until { !shows(text(R.string.list_spots_count, 1)) }
    }

    @Test
    fun routeOpensGoogleMapsOrAnotherMapsApp() {
        launch()
        vm.onStationMarkerSelected("40.4125 -3.6960")
        click(R.string.maps_button)
        click(R.string.maps_google)
        val google = nextIntent()
        assertEquals("google.navigation:q=40.4125,-3.696", google.dataString)
        assertEquals("com.google.android.apps.maps", google.`package`)
        click(R.string.maps_button)
        click(R.string.maps_other)
        assertEquals("geo:40.4125,-3.696?q=40.4125,-3.696(Calle%20de%20Atocha%20120)", nextIntent().dataString)
    }
}
