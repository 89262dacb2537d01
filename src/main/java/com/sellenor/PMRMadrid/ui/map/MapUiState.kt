package com.sellenor.PMRMadrid.ui.map

import com.google.android.gms.maps.model.LatLng
import com.sellenor.PMRMadrid.data.model.GeoPoint
import com.sellenor.PMRMadrid.data.model.Station
import com.sellenor.PMRMadrid.util.Constants

/** Estado completo de la pantalla del mapa */
data class MapUiState(
    val isLoading: Boolean = false,
    val stations: List<Station> = emptyList(),
    val allStations: List<Station> = emptyList(),
    val selectedStation: Station? = null,
    val userLocation: GeoPoint? = null,
    val cameraTarget: GeoPoint? = null,
    val cameraZoom: Float = Constants.DEFAULT_MAP_ZOOM,
    val madridPolygonPoints: List<LatLng> = emptyList(),
    val pendingMessage: MapUiMessage? = null,
)
