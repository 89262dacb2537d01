package com.sellenor.PMRMadrid.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * One preferences file for the whole app; the delegate keeps a single instance per process.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "app_preferences")
