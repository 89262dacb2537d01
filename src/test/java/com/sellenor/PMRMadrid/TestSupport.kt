/*
 * Shared helpers for the Robolectric tests: the Application, and a start step that wipes the
 * process-wide DataStore before opening a new FeedServer.
 */
package com.sellenor.PMRMadrid

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.sellenor.PMRMadrid.data.preferences.dataStore
import kotlinx.coroutines.runBlocking
import stubs.FeedServer

val app: Application get() = ApplicationProvider.getApplicationContext()

/**
 * Starts the feed stand-in and forgets what an earlier test stored: the app's DataStore lives as
 * long as the process.
 */
fun startFeed(): FeedServer {
    runBlocking { app.dataStore.edit { it.clear() } }
    return FeedServer()
}
