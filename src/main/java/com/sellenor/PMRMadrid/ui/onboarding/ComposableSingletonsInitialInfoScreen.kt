/*
 * Top-level composable lambdas fill button rows on the initial info screen with localized text, so
 * each button reuses one instance rather than a new lambda per call.
 */
package com.sellenor.PMRMadrid.ui.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.sellenor.PMRMadrid.R
import com.sellenor.PMRMadrid.ui.theme.PmrColors

// Button contents shared by the initial info screen.
@Suppress("UnusedReceiverParameter")
internal val infoLinkButtonContent: @Composable RowScope.() -> Unit = {
    Text(
            stringResource(R.string.info_link),
            color = PmrColors.mainBlue
    )
}

/**
 * Color.Unspecified lets the Text take its color from the surrounding style and content color,
 * unlike the fixed main blue of the info link.
 */
@Suppress("UnusedReceiverParameter")
internal val notShowMoreButtonContent: @Composable RowScope.() -> Unit = {
    Text(
            stringResource(R.string.not_show_more),
            color = Color.Unspecified,
    )
}

/**
 * No color is given, so the text uses the default from its surroundings.
 */
@Suppress("UnusedReceiverParameter")
internal val understandButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.button_understand))
}
