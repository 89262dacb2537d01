package com.sellenor.PMRMadrid.ui.map

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.sellenor.PMRMadrid.data.model.Station

/**
 * Wrapper necesario para mostrar una Station en la capa de clustering.
 * La librería de clustering requiere que cada ítem implemente ClusterItem.
 */
class StationClusterItem(val station: Station) : ClusterItem {
    /**
     * Recomputed from the station on each call; the wrapper caches nothing.
     */
    override fun getPosition(): LatLng = station.toLatLng()
    override fun getTitle(): String? = station.title
    /**
     * No snippet or z-index is supplied.
     */
    override fun getSnippet(): String? = null
    override fun getZIndex(): Float? = null
}
