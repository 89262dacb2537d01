/*
 * Stores four app settings in the Preferences DataStore reached through context: an info-screen
 * flag, a set of favourite station ids, a last stations-request time and a review counter. Flows
 * emit the live values, suspend getters read one snapshot with first(), and every write goes
 * through edit, which applies its block as one transaction.
 */
package com.sellenor.PMRMadrid.data.preferences

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class AppPreferences(private val context: Context) {
    private object Keys {
        val notShowInfo = booleanPreferencesKey("not_show_info")
        val favourites = stringSetPreferencesKey("favourites")
        val lastStationsRequestAt = longPreferencesKey("last_stations_request_at")
        val reviewCounter = intPreferencesKey("review_counter")
    }

    /**
     * A key never written reads as false.
     */
    val notShowInfoFlow: Flow<Boolean> = context.dataStore.data
        .map { prefs -> prefs[Keys.notShowInfo] ?: false }

    val favouritesFlow: Flow<Set<String>> = context.dataStore.data
        .map { prefs -> prefs[Keys.favourites] ?: emptySet() }

    suspend fun setNotShowInfo(value: Boolean = true) {
        context.dataStore.edit { it[Keys.notShowInfo] = value }
    }

    suspend fun getFavourites(): Set<String> =
        context.dataStore.data.first()[Keys.favourites] ?: emptySet()

    suspend fun toggleFavourite(stationId: String) {
        context.dataStore.edit { prefs ->
            val current = prefs[Keys.favourites]?.toMutableSet() ?: mutableSetOf()
            // Reading and writing inside one edit block keeps quick toggles from losing each
            // other; toggling "12" twice adds then removes it.
            if (current.contains(stationId)) current.remove(stationId) else current.add(stationId)
            prefs[Keys.favourites] = current
        }
    }

    suspend fun setLastStationsRequestAt(epochMillis: Long) {
        context.dataStore.edit { it[Keys.lastStationsRequestAt] = epochMillis }
    }

    suspend fun getLastStationsRequestAt(): Long {
        // 0L when never saved, so any elapsed-time check sees the last request as very old.
        return context.dataStore.data.first()[Keys.lastStationsRequestAt] ?: 0L
    }

    /**
     * Incrementa el contador de interacciones relevantes.
     * Devuelve el nuevo valor.
     */
    suspend fun incrementReviewCounterAndGet(): Int {
        var newValue = 1
        context.dataStore.edit { prefs ->
            val current = prefs[Keys.reviewCounter] ?: 0
            // Set inside the edit block and returned only after edit finishes; a stored 4 becomes
            // 5, a first call gives 1.
            newValue = current + 1
            prefs[Keys.reviewCounter] = newValue
        }
        return newValue
    }
}
