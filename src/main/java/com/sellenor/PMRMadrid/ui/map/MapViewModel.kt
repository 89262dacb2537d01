/*
 * Holds the map screen's state in one StateFlow of MapUiState, which every method changes through
 * copy and the UI reads. On creation it loads the Madrid polygon on a background dispatcher and
 * starts a station load around the initial location. Location callbacks, map moves and list picks
 * then change the camera target, the station lists and the selection. The camera target and the
 * pending message are one-shot values that the UI clears with consumeCameraTarget and
 * consumeMessage. Each new nearby-station load cancels the previous one.
 */
package com.sellenor.PMRMadrid.ui.map

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.sellenor.PMRMadrid.data.geo.MadridPolygonRepository
import com.sellenor.PMRMadrid.data.model.GeoPoint
import com.sellenor.PMRMadrid.data.model.Station
import com.sellenor.PMRMadrid.data.preferences.AppPreferences
import com.sellenor.PMRMadrid.data.repository.StationsRepository
import com.sellenor.PMRMadrid.util.Constants
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MapViewModel(
    private val stationsRepository: StationsRepository,
    private val madridPolygonRepository: MadridPolygonRepository,
    private val appPreferences: AppPreferences
) : ViewModel() {

    private val _uiState = MutableStateFlow(MapUiState())
    val uiState: StateFlow<MapUiState> = _uiState.asStateFlow()

    /**
     * Keeps the latest nearby-station load so the next loadStations call can cancel it before it
     * writes results for an older centre.
     */
    private var loadStationsJob: Job? = null
    /**
     * Set once the user moves the map; after that, location updates and denial no longer move the
     * camera.
     */
    private var hasUserNavigatedMap = false
    /**
     * Lets the first location result or permission denial focus the camera at most once.
     */
    private var didFocusInitialLocation = false

    init {
        // The polygon load runs apart from the station load below, so the two can finish in either
        // order.
        viewModelScope.launch(Dispatchers.Default) {
            val points = madridPolygonRepository.getPolygonPoints()
            _uiState.update { it.copy(madridPolygonPoints = points) }
        }
        loadStations(center = Constants.INITIAL_LOCATION, filterDistanceMeters = Constants.DEFAULT_FILTER_METERS)
    }

    fun onLocationPermissionDenied() {
        // Example: if the denial arrives after the user has panned, hasUserNavigatedMap is true,
        // so shouldFocus is false and the camera stays where the user left it.
        val shouldFocus = !didFocusInitialLocation && !hasUserNavigatedMap
        didFocusInitialLocation = true

        _uiState.update {
            it.copy(
                userLocation = Constants.INITIAL_LOCATION,
                cameraTarget = if (shouldFocus) Constants.INITIAL_LOCATION else it.cameraTarget,
                cameraZoom = if (shouldFocus) Constants.USER_LOCATION_ZOOM else it.cameraZoom
            )
        }

        // Reloads around the default location only when no stations are held, for example when the
        // first load failed or found none.
        if (_uiState.value.stations.isEmpty()) {
            loadStations(center = Constants.INITIAL_LOCATION, filterDistanceMeters = Constants.DEFAULT_FILTER_METERS)
        }
    }

    fun onLocationChanged(location: GeoPoint) {
        // Locations outside Madrid fall back to the default initial location
        val isInsideMadrid = madridPolygonRepository.contains(location)
        val target = if (isInsideMadrid) location else Constants.INITIAL_LOCATION

        // Uses the same focus rule as a permission denial, so whichever of the two arrives first
        // claims the first focus.
        val shouldFocus = !didFocusInitialLocation && !hasUserNavigatedMap
        didFocusInitialLocation = true
        // The OutOfMadrid message is raised only together with the first focus, so later fixes
        // outside Madrid don't repeat it.
        _uiState.update {
            it.copy(
                userLocation = target,
                cameraTarget = if (shouldFocus) target else it.cameraTarget,
                cameraZoom = if (shouldFocus) Constants.USER_LOCATION_ZOOM else it.cameraZoom,
                pendingMessage = if (shouldFocus && !isInsideMadrid) MapUiMessage.OutOfMadrid else it.pendingMessage
            )
        }

        if (_uiState.value.stations.isEmpty()) {
            loadStations(center = target, filterDistanceMeters = Constants.DEFAULT_FILTER_METERS)
        }
    }

    fun onMapRegionChanged(center: GeoPoint) {
        // Marks the map as user-driven before loading, so a late first location fix will not pull
        // the camera away.
        hasUserNavigatedMap = true
        loadStations(center, Constants.DEFAULT_FILTER_METERS)
    }

    fun ensureAllStationsLoaded() {
        // The full list is fetched once; a failed or empty fetch leaves it empty, so the next call
        // tries again.
        if (_uiState.value.allStations.isNotEmpty()) return

        // This job is not kept in loadStationsJob, so it can run alongside a nearby load, and both
        // set isLoading.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            runCatching { stationsRepository.getAllStations() }
                .onSuccess { allStations ->
                    _uiState.update { it.copy(isLoading = false, allStations = allStations) }
                }
                .onFailure {
                    _uiState.update { it.copy(isLoading = false) }
                }
        }
    }

    fun onStationMarkerSelected(stationId: String?) {
        if (stationId.isNullOrBlank()) {
            _uiState.update { it.copy(selectedStation = null) }
            return
        }

        // Searches the nearby list first, then the full list; an unknown id clears the selection.
        val station = _uiState.value.stations.firstOrNull { it.id == stationId }
            ?: _uiState.value.allStations.firstOrNull { it.id == stationId }
        _uiState.update { it.copy(selectedStation = station) }
    }

    fun onStationSelectedFromList(station: Station) {
        _uiState.update {
            // Shows the full list once it has been loaded, so the map does not stay limited to the
            // last nearby load.
            val currentStations = if (it.allStations.isNotEmpty()) it.allStations else it.stations
            it.copy(
                stations = currentStations,
                selectedStation = station,
                cameraTarget = station.toGeoPoint(),
                cameraZoom = Constants.SELECTED_STATION_ZOOM
            )
        }
    }

    fun clearSelection() {
        _uiState.update { it.copy(selectedStation = null) }
    }

    /**
     * The UI calls this after moving the camera, so the same target is not applied again on the
     * next state emission.
     */
    fun consumeCameraTarget() {
        _uiState.update { it.copy(cameraTarget = null) }
    }

    fun consumeMessage() {
        _uiState.update { it.copy(pendingMessage = null) }
    }

    fun toggleFavourite(station: Station) {
        viewModelScope.launch {
            appPreferences.toggleFavourite(station.id)
            // Rereads the saved set after toggling instead of flipping the flag locally, so every
            // station copy matches the preferences.
            val favouriteIds = appPreferences.getFavourites()
            _uiState.update { state ->
                state.copy(
                    stations = state.stations.map { current ->
                        current.copy(isFavourite = favouriteIds.contains(current.id))
                    },
                    allStations = state.allStations.map { current ->
                        current.copy(isFavourite = favouriteIds.contains(current.id))
                    },
                    selectedStation = state.selectedStation?.copy(
                        isFavourite = favouriteIds.contains(state.selectedStation.id)
                    )
                )
            }
        }
    }

    private fun loadStations(center: GeoPoint, filterDistanceMeters: Double?) {
        loadStationsJob?.cancel()
        loadStationsJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            // On success the selection is replaced by its fresh copy from the new list when it is
            // there, so the selection survives reloads.
            runCatching { stationsRepository.getStations(center, filterDistanceMeters) }
                .onSuccess { stations ->
                    _uiState.update { state ->
                        state.copy(
                            isLoading = false,
                            stations = stations,
                            selectedStation = state.selectedStation?.let { selected ->
                                stations.firstOrNull { it.id == selected.id } ?: selected
                            }
                        )
                    }
                }
                .onFailure {
                    // A cancelled load leaves isLoading to the load that replaced it.
                    if (it is CancellationException) throw it
                    _uiState.update { state -> state.copy(isLoading = false) }
                }
        }
    }

    /**
     * Builds MapViewModel from the three dependencies; any other requested class throws
     * IllegalArgumentException.
     */
    class Factory(
        private val stationsRepository: StationsRepository,
        private val madridPolygonRepository: MadridPolygonRepository,
        private val appPreferences: AppPreferences
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked, but the isAssignableFrom check ensures T is MapViewModel or one
         * of its supertypes.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(MapViewModel::class.java)) {
                return MapViewModel(stationsRepository, madridPolygonRepository, appPreferences) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }
}
