/*
 * Renders the app's first screen to a file. Native graphics mode makes captureToImage produce real
 * pixels, and the empty compose rule binds to the activity that ActivityScenario starts. Both the
 * scenario and the FeedServer are opened with use, so they close when the method ends, even if it
 * throws.
 */
package com.sellenor.PMRMadrid

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.FeedServer

/**
 * The start (README): MainActivity launched under Robolectric as a launcher would, with the feed
 * served by the stand-in from stubs/; what shows once it settles is written to target/app.png.
 * Not a test: the normal test run doesn't pick it up.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // The !! throws if the manifest declares no launcher activity for the package.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        FeedServer().use {
            ActivityScenario.launch<MainActivity>(launch).use {
                // waitForIdle runs pending compositions and main-looper work, so the image shows
                // the settled screen.
                compose.waitForIdle()
                val out = File("target/app.png")
                out.outputStream().use {
                    // PNG is lossless, so the quality argument of 100 is ignored.
                    compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
                }
                println("The app's screen: ${out.absolutePath}")
            }
        }
    }
}
