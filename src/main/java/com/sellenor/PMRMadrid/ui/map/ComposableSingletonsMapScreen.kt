/*
 * Supplies MapScreen with composable content that reads no state: the pin drawn for each clustered
 * station, the rows inside the list, OK and route buttons, the route dialog's title and button
 * labels, and the search placeholder. The RowScope lambdas fill Button and TextButton content
 * slots, and the plain ones fill title and placeholder slots. MapScreen passes these values
 * directly, so any state-dependent content must stay in MapScreen instead.
 */
package com.sellenor.PMRMadrid.ui.map

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.sellenor.PMRMadrid.R
import com.sellenor.PMRMadrid.ui.theme.PmrColors

/**
 * Each lambda is one shared instance held by this object, so every caller gets the same value on
 * each use.
 */
object ComposableSingletonsMapScreen {
    /**
     * The item argument is ignored, so every station in the cluster layer gets an identical
     * StationMapMarker.
     */
    internal val stationMarkerContent: @Composable (StationClusterItem) -> Unit =
        { _: StationClusterItem ->
            StationMapMarker()
        }

    /**
     * The icon has no content description because the Text beside it already names the action.
     */
    internal val listButtonContent: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.List,
                contentDescription = null,
                tint = PmrColors.mainBlue
            )
            Spacer(modifier = Modifier.width(8.dp))

            Text(
                text = stringResource(R.string.list_title),
                color = PmrColors.mainBlue
            )
        }

    /**
     * Title of the route dialog, which opens when the selected station's card asks for a route.
     */
    internal val mapsSheetTitle: @Composable () -> Unit =
        {
            Text(stringResource(R.string.maps_sheet_title))
        }

    /**
     * Label of the route dialog's confirm button, which starts navigation in the Google Maps app.
     */
    internal val googleMapsButtonContent: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.maps_google))
        }

    /**
     * Label of the dismiss button, which sends a geo URI that any installed map app may handle.
     */
    internal val otherMapsButtonContent: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.maps_other))
        }

    /**
     * This label is literal text rather than a string resource, so it is not translated.
     */
    internal val okButtonContent: @Composable RowScope.() -> Unit =
        {
            Text("OK")
        }

    /**
     * The icon is decorative; the label text carries the meaning.
     */
    internal val routeButtonContent: @Composable RowScope.() -> Unit =
        {
            Icon(
                painter = painterResource(R.drawable.ic_route),
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(stringResource(R.string.maps_button))
        }

    /**
     * Shown in the list sheet's search field while the query is empty.
     */
    internal val searchPlaceholder: @Composable () -> Unit =
        {
            Text(stringResource(R.string.list_search_placeholder))
        }
}
