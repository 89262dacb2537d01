package com.sellenor.PMRMadrid

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

/**
 * Lambdas held once in an object, so every recomposition reuses the same instances.
 */
object ComposableSingletons {

    // Reusable composable for the Map tab
    val mapIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_map), // Reference the map icon in the drawable directory
            contentDescription = stringResource(R.string.map_title) // Provide a content description for accessibility
        )
    }

    // Reusable composable for the Settings tab
    val settingsIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_settings), // Reference the settings icon in the drawable directory
            contentDescription = stringResource(R.string.settings_title) // Provide a content description for accessibility
        )
    }

    /**
     * Label and icon description read the same string resource, so they always match.
     */
    val mapLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.map_title))
    }

    val settingsLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.settings_title))
    }
}
