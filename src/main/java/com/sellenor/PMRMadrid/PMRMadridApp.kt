/*
 * Shows the app's root UI: a one-time information screen, or a scaffold whose bottom bar switches
 * between the map and settings screens. Preferences, the stations repository and the polygon
 * repository are created once per composition and shared. The map ViewModel gets them through a
 * factory, and the settings screen gets the same preferences object. Whether the information
 * screen appears depends on a stored preference plus a flag that is kept only for the current
 * session.
 */
package com.sellenor.PMRMadrid

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sellenor.PMRMadrid.data.geo.MadridPolygonRepository
import com.sellenor.PMRMadrid.data.preferences.AppPreferences
import com.sellenor.PMRMadrid.data.repository.StationsRepository
import com.sellenor.PMRMadrid.ui.map.MapScreen
import com.sellenor.PMRMadrid.ui.map.MapViewModel
import com.sellenor.PMRMadrid.ui.onboarding.InitialInfoScreen
import com.sellenor.PMRMadrid.ui.settings.SettingsScreen
import com.sellenor.PMRMadrid.ui.theme.PmrColors
import kotlinx.coroutines.launch

@Composable
fun PMRMadridRoot() {
    // Using the application context means the remembered objects, and the ViewModel that holds
    // them, keep no reference to an activity that can be recreated.
    val context = LocalContext.current.applicationContext

    val prefs = remember { AppPreferences(context) }
    val repo = remember { StationsRepository(context, prefs) }
    val polyRepo = remember { MadridPolygonRepository(context) }

    // The factory is rebuilt only when one of the three keys changes. viewModel() calls it only
    // when no MapViewModel exists yet in the current owner, so an existing instance is kept.
    val vmFactory = remember(repo, polyRepo, prefs) {
        MapViewModel.Factory(repo, polyRepo, prefs)
    }
    val mapViewModel: MapViewModel = viewModel(factory = vmFactory)

    // Saveable state keeps the chosen tab across configuration changes. The app starts on Map.
    var tab by rememberSaveable { mutableStateOf(AppTab.Map) }

    // InfoInicial cada vez que se inicie la app
    // Si 'notShowInfo' == false se acordó mostrarla cada vez
    var infoShown by rememberSaveable { mutableStateOf(false) }
    // Until the flow emits, the preference counts as false, meaning "show the info".
    val notShowInfo by prefs.notShowInfoFlow.collectAsState(initial = false)
    val scope = rememberCoroutineScope()

    // On a fresh launch with the preference false, infoShown is false, so the info appears.
    // Tapping Understand sets infoShown, which shows the scaffold. The next cold start resets
    // infoShown, so the info appears again.
    if (!notShowInfo && !infoShown) {
        // onUnderstand hides it only while infoShown survives; onSkip also writes the preference so
        // later launches skip it.
        InitialInfoScreen(
            hideSkip = false,
            onUnderstand = { infoShown = true },
            onSkip = {
                infoShown = true
                scope.launch { prefs.setNotShowInfo(true) }
            }
        )
    } else {
        Scaffold(
            bottomBar = {
                NavigationBar(
                    containerColor = PmrColors.customLightGray,
                    tonalElevation = 0.5.dp
                ) {
                    NavigationBarItem(
                        selected = tab == AppTab.Map,
                        onClick = { tab = AppTab.Map },
                        icon = ComposableSingletons.mapIcon,
                        label = ComposableSingletons.mapLabel
                    )
                    NavigationBarItem(
                        selected = tab == AppTab.Settings,
                        onClick = { tab = AppTab.Settings },
                        icon = ComposableSingletons.settingsIcon,
                        label = ComposableSingletons.settingsLabel
                    )
                }
            },
            containerColor = PmrColors.customLightGray
        ) { innerPadding ->
            when (tab) {
                // Both screens get the scaffold's innerPadding so their content stays clear of the
                // navigation bar.
                AppTab.Map -> MapScreen(vm = mapViewModel, modifier = Modifier.padding(innerPadding))
                AppTab.Settings -> SettingsScreen(prefs = prefs, modifier = Modifier.padding(innerPadding))
            }
        }
    }
}
