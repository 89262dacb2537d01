/*
 * Carries one parsed XML entry's id, title and decimal coordinates.
 */
package com.sellenor.PMRMadrid.data.network

data class StationXmlItem(
    val id: String,
    val title: String,
    val latitude: Double,
    val longitude: Double,
)
