/*
 * Shows a centered onboarding notice made of two icons, a title, a subtitle, a link button that
 * opens an external web page, and a full-width confirm button. Texts come from string resources,
 * and colors come from the shared PmrColors palette. Each button's label is supplied as a prebuilt
 * content value. The confirm button reports back through onUnderstand, and a second skip button is
 * drawn only when the caller both allows it and supplies a callback.
 */
package com.sellenor.PMRMadrid.ui.onboarding

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sellenor.PMRMadrid.R
import com.sellenor.PMRMadrid.ui.theme.PmrColors
import com.sellenor.PMRMadrid.util.Constants

/**
 * hideSkip and onSkip together decide whether the skip button exists. The modifier applies only to
 * the outer column.
 */
@Composable
fun InitialInfoScreen(
    hideSkip: Boolean,
    onUnderstand: () -> Unit,
    onSkip: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // The context launches the browser intent and also keys the remembered click handler below.
    val context = LocalContext.current

    // Padding comes after background in the chain, so the gray fills the whole screen, including
    // the padded margin.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(PmrColors.customLightGray)
            .padding(horizontal = 28.dp, vertical = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription marks these icons as decorative, so accessibility services
            // skip them.
            Icon(
                painter = painterResource(R.drawable.ic_wheel_chair),
                contentDescription = null,
                tint = PmrColors.mainBlue,
                modifier = Modifier.size(54.dp)
            )
            Icon(
                imageVector = Icons.Filled.Info,
                contentDescription = null,
                tint = PmrColors.mainBlue,
                modifier = Modifier.size(42.dp)
            )
        }

        Spacer(Modifier.height(26.dp))

        Text(
            text = stringResource(R.string.initial_info_title),
            color = PmrColors.mainBlue,
            fontSize = 21.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            lineHeight = 28.sp
        )

        Spacer(Modifier.height(14.dp))

        Text(
            text = stringResource(R.string.initial_info_subtitle),
            color = PmrColors.mainBlue,
            fontSize = 20.sp,
            textAlign = TextAlign.Center,
            lineHeight = 26.sp
        )

        Spacer(Modifier.height(20.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Filled.Language,
                contentDescription = null,
                tint = PmrColors.mainBlue
            )
            // Opens the mobility ordinance page in the browser
            val openOrdinance: () -> Unit = remember(context) {
                {
                    // ACTION_VIEW with the parsed URL lets the system choose which app opens the
                    // page.
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(Constants.INFO_URL)
                        )
                    )
                }
            }
            // Because openOrdinance is remembered, the button gets the same click lambda on every
            // recomposition until the context changes.
            OutlinedButton(onClick = openOrdinance, content = infoLinkButtonContent)
        }

        Spacer(Modifier.height(30.dp))

        // A width fraction of 0.86 takes 86% of the width left inside the 28 dp side padding, so
        // the confirm and skip buttons line up at the same width.
        Button(
            onClick = onUnderstand,
            shape = RoundedCornerShape(18.dp),
            modifier = Modifier.fillMaxWidth(0.86f),
            content = understandButtonContent
        )

        // Both conditions must hold: hideSkip=true hides the button even with a callback, and
        // hideSkip=false with onSkip=null also hides it. The null check smart-casts onSkip so it
        // can be passed as onClick.
        if (!hideSkip && onSkip != null) {
            // The spacer sits inside the condition, so no extra 12 dp gap remains when the skip
            // button is hidden.
            Spacer(Modifier.height(12.dp))
            OutlinedButton(
                onClick = onSkip,
                shape = RoundedCornerShape(18.dp),
                modifier = Modifier.fillMaxWidth(0.86f),
                content = notShowMoreButtonContent
            )
        }
    }
}
