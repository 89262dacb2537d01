/*
 * Collects fixed app-wide values: the stations data endpoint, links opened from settings, the
 * start map position, zoom levels, cache lifetime and default filter distance.
 */
package com.sellenor.PMRMadrid.util

import com.sellenor.PMRMadrid.data.model.GeoPoint

object Constants {
    const val STATIONS_ENDPOINT = "https://datos.madrid.es/egob/catalogo/208083-6-estacionamiento-pmr.geo"
    const val INFO_URL = "https://www.madrid.es/portales/munimadrid/es/Inicio/Movilidad-y-transportes/Ordenanza-de-Movilidad-Sostenible/?vgnextfmt=default&vgnextoid=d73fff17a1151610VgnVCM1000001d4a900aRCRD&vgnextchannel=220e31d3b28fe410VgnVCM1000000b205a0aRCRD&idCapitulo=10613947"
    const val INFO_DATA_URL = "https://datos.madrid.es/portal/site/egob/menuitem.c05c1f754a33a9fbe4b2e4b284f1a5a0/?vgnextoid=dd5900ac205a7410VgnVCM2000000c205a0aRCRD&vgnextchannel=374512b9ace9f310VgnVCM100000171f5a0aRCRD&vgnextfmt=default"
    /**
     * The market: scheme opens a store app directly; the https form of the same listing is the
     * fallback and the shared text.
     */
    const val PLAY_STORE_MARKET_URL = "market://details?id=com.sellenor.PMRMadrid"
    const val PLAY_STORE_WEB_URL = "https://play.google.com/store/apps/details?id=com.sellenor.PMRMadrid"
    const val SUPPORT_EMAIL = "support@mail.example"

    /**
     * A plain val rather than const because a GeoPoint object cannot be a compile-time constant.
     */
    val INITIAL_LOCATION = GeoPoint(latitude = 40.4112088, longitude = -3.6943955) // Madrid center

    const val DEFAULT_MAP_ZOOM = 14.8f

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in Int before it is widened to Long.
     */
    const val CACHE_TTL_MILLIS: Long = 24 * 60 * 60 * 1000 // 24 hours
    const val DEFAULT_FILTER_METERS = 300.0
    /**
     * Zoom values rise as the map moves closer: the start view at 14.8, then the user's location
     * at 15.2, then a selected station at 16.3.
     */
    const val SELECTED_STATION_ZOOM = 16.3f
    const val USER_LOCATION_ZOOM = 15.2f
}
