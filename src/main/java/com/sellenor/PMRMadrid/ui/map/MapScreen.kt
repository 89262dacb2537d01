/*
 * Draws the map screen from MapViewModel's uiState and sends every user action back to the view
 * model. When it enters composition it asks for location permission; once permission is granted it
 * reports the newest cached position and then live updates. The view model answers with camera
 * targets, which the screen animates to and then consumes. Gesture moves report the new centre,
 * and taps on pins select a station. The bottom card, the list sheet and both dialogs each depend
 * on one state field or local flag, so closing any of them just resets that value.
 */
package com.sellenor.PMRMadrid.ui.map

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.maps.android.compose.CameraMoveStartedReason
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapsComposeExperimentalApi
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.Polygon
import com.google.maps.android.compose.clustering.Clustering
import com.google.maps.android.compose.rememberCameraPositionState
import com.google.maps.android.compose.rememberUpdatedMarkerState
import com.sellenor.PMRMadrid.R
import com.sellenor.PMRMadrid.data.model.GeoPoint
import com.sellenor.PMRMadrid.data.model.Station
import com.sellenor.PMRMadrid.ui.theme.PmrColors
import com.sellenor.PMRMadrid.util.Constants

/**
 * Fine and coarse location are requested together, and the result callback treats either grant as
 * enough.
 */
private val locationPermissions =
    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/**
 * Map of the stations near the camera, with the station list, the selected station's card and the
 * route chooser. Constant contents come from ComposableSingletonsMapScreen; the composable lambdas
 * left here all capture state.
 */
@OptIn(ExperimentalMaterial3Api::class, MapsComposeExperimentalApi::class)
@Composable
fun MapScreen(vm: MapViewModel, modifier: Modifier = Modifier) {
    // Each new uiState value recomposes the screen, and every read below goes through this
    // snapshot.
    val state by vm.uiState.collectAsState()
    val context = LocalContext.current
    // The map starts at INITIAL_LOCATION and DEFAULT_MAP_ZOOM and stays there until the view model
    // sets a camera target.
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(
            Constants.INITIAL_LOCATION.toLatLng(),
            Constants.DEFAULT_MAP_ZOOM
        )
    }
    // Camera updates need the map's renderer, so requests wait until the map has loaded.
    var mapLoaded by remember { mutableStateOf(false) }
    // This flag is saveable, so the list sheet reopens after activity recreation.
    var showList by rememberSaveable { mutableStateOf(false) }
    // This uses plain remember, so an open route dialog closes when the activity is recreated.
    var routeStation by remember { mutableStateOf<Station?>(null) }
    // Saveable, so after recreation the location listener is registered again without waiting for
    // the permission result. Nothing here sets it back to false.
    var locationGranted by rememberSaveable { mutableStateOf(false) }

    // grants maps each requested permission to its result. Any true value enables location. An
    // empty map counts as a denial, because any() is false on an empty map.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { grants ->
        if (grants.values.any { it }) locationGranted = true else vm.onLocationPermissionDenied()
    }
    // The Unit key makes the request run once each time MapScreen enters composition, including
    // after recreation.
    LaunchedEffect(Unit) { permissionLauncher.launch(locationPermissions) }

    // LocationManager calls need a granted permission, so the effect is composed only after the
    // callback has set this flag.
    if (locationGranted) {
        // The last known fix first, then updates while the screen shows.
        DisposableEffect(context) {
            // The effect is keyed on context, so the listener is registered once per context and
            // removed in onDispose when the screen leaves composition.
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val listener = LocationListener { vm.onLocationChanged(GeoPoint(it.latitude, it.longitude)) }
            // Only enabled providers are used, and each may hold a cached location.
            val providers = manager.getProviders(true)
            // The newest cached location by time goes through the same listener right away, so the
            // view model gets a position before the first update arrives. If no provider has a
            // cached location, nothing is sent.
            providers.mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
                ?.let(listener::onLocationChanged)
            providers.forEach {
                // Each provider reports at intervals of at least 10 000 ms and 10 m. Updates use
                // the main looper, so the listener runs on the UI thread.
                manager.requestLocationUpdates(it, 10_000L, 10f, listener, Looper.getMainLooper())
            }
            onDispose { manager.removeUpdates(listener) }
        }
    }

    // The effect reruns when either key changes. A target set before the map has loaded waits here
    // and is applied once onMapLoaded sets mapLoaded.
    LaunchedEffect(state.cameraTarget, mapLoaded) {
        val target = state.cameraTarget
        if (target != null && mapLoaded) {
            // animate suspends until the move ends. If a new target arrives first, the effect
            // restarts and the old coroutine is cancelled before consumeCameraTarget is reached.
            cameraPositionState.animate(
                CameraUpdateFactory.newLatLngZoom(target.toLatLng(), state.cameraZoom)
            )
            // consumeCameraTarget is called only after the animation has finished.
            vm.consumeCameraTarget()
        }
    }
    // Only a move that the user's gesture started loads the stations around the new centre.
    LaunchedEffect(cameraPositionState.isMoving) {
        // This runs at every start and stop of movement, and only a stop is acted on. Moves made
        // by animate above do not have the GESTURE reason, so centring on a selected station or on
        // the user does not reload stations.
        if (!cameraPositionState.isMoving &&
            cameraPositionState.cameraMoveStartedReason == CameraMoveStartedReason.GESTURE
        ) {
            // position.target is the point at the centre of the map.
            val centre = cameraPositionState.position.target
            vm.onMapRegionChanged(GeoPoint(centre.latitude, centre.longitude))
        }
    }

    Box(modifier.fillMaxSize()) {
        // The list is rebuilt only when state.stations changes, so recompositions caused by other
        // state pass Clustering the same list.
        val clusterItems = remember(state.stations) { state.stations.map(::StationClusterItem) }
        GoogleMap(
            modifier = Modifier.fillMaxSize(),
            cameraPositionState = cameraPositionState,
            onMapClick = { vm.clearSelection() },
            onMapLoaded = { mapLoaded = true }
        ) {
            // The Madrid outline is drawn only once its points are present in the state.
            if (state.madridPolygonPoints.isNotEmpty()) {
                Polygon(
                    points = state.madridPolygonPoints,
                    strokeColor = PmrColors.mainBlue,
                    fillColor = PmrColors.secondaryBlue.copy(alpha = 0.15f)
                )
            }
            // Returning true marks the click as handled, after the station's id has gone to the
            // view model as the selection.
            Clustering(
                items = clusterItems,
                onClusterItemClick = { vm.onStationMarkerSelected(it.station.id); true },
                clusterItemContent = ComposableSingletonsMapScreen.stationMarkerContent
            )
            // A default marker at the user's position, drawn only while the state holds one.
            state.userLocation?.let { Marker(state = rememberUpdatedMarkerState(it.toLatLng())) }
        }

        // The list sheet reads allStations rather than the nearby stations, so opening it also
        // asks the view model to load all of them.
        Button(
            onClick = {
                showList = true
                vm.ensureAllStationsLoaded()
            },
            colors = ButtonDefaults.buttonColors(containerColor = Color.White),
            modifier = Modifier.align(Alignment.TopEnd).padding(12.dp),
            content = ComposableSingletonsMapScreen.listButtonContent
        )

        // The spinner is drawn over the centre of the map while a load is in progress.
        if (state.isLoading) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = PmrColors.mainBlue)
        }

        state.selectedStation?.let { station ->
            val closeLabel = stringResource(android.R.string.cancel)
            // The card shows while selectedStation is non-null. A tap on empty map or on the close
            // icon calls clearSelection, which hides it.
            Card(Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(12.dp)) {
                Row(
                    Modifier.padding(start = 16.dp, top = 4.dp, end = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) lets a long title take the free width while the star and close
                    // icons keep their size.
                    Text(station.title, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                    FavouriteToggle(station, vm)
                    // The icon's accessibility label is the system Cancel string read above;
                    // AppTest finds the button by it.
                    IconButton(onClick = vm::clearSelection) {
                        Icon(Icons.Filled.Close, contentDescription = closeLabel)
                    }
                }
                // Setting routeStation opens the route dialog below and leaves the selection as it
                // is.
                Button(
                    onClick = { routeStation = station },
                    modifier = Modifier.padding(start = 16.dp, bottom = 12.dp),
                    content = ComposableSingletonsMapScreen.routeButtonContent
                )
            }
        }
    }

    // query is declared inside this branch, so its saved text is dropped when the sheet closes and
    // the next opening starts unfiltered.
    if (showList) {
        var query by rememberSaveable { mutableStateOf("") }
        // A case-insensitive substring match on the title. An empty query keeps every station. In
        // AppTest, "CALLE" keeps the 6 of 11 titles that contain "Calle".
        val shown = state.allStations.filter { it.title.contains(query, ignoreCase = true) }
        // skipPartiallyExpanded opens the sheet fully expanded, with no half-height step.
        ModalBottomSheet(
            onDismissRequest = { showList = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                placeholder = ComposableSingletonsMapScreen.searchPlaceholder,
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
            )
            // The count is of the filtered stations, so it changes as the query changes.
            Text(
                stringResource(R.string.list_spots_count, shown.size),
                Modifier.padding(16.dp),
                color = PmrColors.customGray
            )
            // When nothing matches, this message appears above an empty LazyColumn.
            if (shown.isEmpty()) {
                Text(stringResource(R.string.list_empty), Modifier.padding(horizontal = 16.dp))
            }
            LazyColumn {
                items(shown) { station ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The selection reaches the view model before the sheet closes.
                                // AppTest expects it to centre the camera on the station at
                                // SELECTED_STATION_ZOOM.
                                vm.onStationSelectedFromList(station)
                                showList = false
                            }
                            .padding(start = 16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(station.title, Modifier.weight(1f))
                        FavouriteToggle(station, vm)
                    }
                }
            }
        }
    }

    // Both dismissal paths call consumeMessage, so the dialog does not come back on the next
    // recomposition.
    if (state.pendingMessage == MapUiMessage.OutOfMadrid) {
        val message = stringResource(R.string.error_out_madrid)
        AlertDialog(
            onDismissRequest = vm::consumeMessage,
            confirmButton = {
                TextButton(
                    onClick = vm::consumeMessage,
                    content = ComposableSingletonsMapScreen.okButtonContent
                )
            },
            text = { Text(message) }
        )
    }

    routeStation?.let { station ->
        val coordinates = "${station.latitude},${station.longitude}"
        // Each button clears routeStation before starting the activity, so the dialog closes
        // whichever choice is made. The confirm button sends google.navigation:q with setPackage,
        // which limits the intent to the Google Maps app. The dismiss button sends a geo URI whose
        // query pins the point under the encoded title: "Calle de Atocha 120" becomes
        // "Calle%20de%20Atocha%20120".
        AlertDialog(
            onDismissRequest = { routeStation = null },
            title = ComposableSingletonsMapScreen.mapsSheetTitle,
            confirmButton = {
                TextButton(
                    onClick = {
                        routeStation = null
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=$coordinates"))
                                .setPackage("com.google.android.apps.maps")
                        )
                    },
                    content = ComposableSingletonsMapScreen.googleMapsButtonContent
                )
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        routeStation = null
                        val label = Uri.encode(station.title)
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("geo:$coordinates?q=$coordinates($label)"))
                        )
                    },
                    content = ComposableSingletonsMapScreen.otherMapsButtonContent
                )
            }
        )
    }
}

/**
 * A star toggle shared by the station card and each list row.
 */
@Composable
private fun FavouriteToggle(station: Station, vm: MapViewModel) {
    // The new checked value is ignored and toggleFavourite decides the new state. The icon changes
    // only when a station with a different isFavourite value comes back in the state.
    IconToggleButton(checked = station.isFavourite, onCheckedChange = { vm.toggleFavourite(station) }) {
        Icon(
            if (station.isFavourite) Icons.Filled.Star else Icons.Outlined.StarBorder,
            contentDescription = null,
            tint = PmrColors.mainBlue
        )
    }
}

/**
 * The plain marker drawn for each station.
 */
@Composable
fun StationMapMarker() {
    // The same 32 dp pin, tinted main blue and without a description, for every station.
    Icon(
        painter = painterResource(R.drawable.ic_pin),
        contentDescription = null,
        tint = PmrColors.mainBlue,
        modifier = Modifier.size(32.dp)
    )
}
