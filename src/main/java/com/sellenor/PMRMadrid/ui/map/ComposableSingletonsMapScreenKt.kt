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
object `ComposableSingletons$MapScreenKt` {
    /**
     * The item argument is ignored, so every station in the cluster layer gets an identical
     * StationMapMarker.
     */
    internal val `lambda$162427519`: @Composable (StationClusterItem) -> Unit =
        { _: StationClusterItem ->
            StationMapMarker()
        }

    /**
     * The icon has no content description because the Text beside it already names the action.
     */
    internal val `lambda$-372176877`: @Composable RowScope.() -> Unit =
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

    internal val `lambda$-364760837`: @Composable () -> Unit =
        {
            Text(stringResource(R.string.maps_sheet_title))
        }

    internal val `lambda$1896124260`: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.maps_google))
        }

    internal val `lambda$181286875`: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.maps_other))
        }

    /**
     * This label is literal text rather than a string resource, so it is not translated.
     */
    internal val `lambda$1307629812`: @Composable RowScope.() -> Unit =
        {
            Text("OK")
        }

    /**
     * The icon is decorative; the label text carries the meaning.
     */
    internal val `lambda$-1700540519`: @Composable RowScope.() -> Unit =
        {
            Icon(
                painter = painterResource(R.drawable.ic_route),
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(stringResource(R.string.maps_button))
        }

    internal val `lambda$-608781086`: @Composable () -> Unit =
        {
            Text(stringResource(R.string.list_search_placeholder))
        }
}
