/*
 * Android entry point: enables edge-to-edge drawing and shows PMRMadridRoot inside the app theme
 * and a Surface.
 */
package com.sellenor.PMRMadrid

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.Surface
import com.sellenor.PMRMadrid.ui.theme.PMRMadridTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the app's content extend behind the system bars instead of being inset by the
        // window.
        enableEdgeToEdge()

        setContent {
            PMRMadridTheme {
                Surface {
                    PMRMadridRoot()
                }
            }
        }
    }
}
