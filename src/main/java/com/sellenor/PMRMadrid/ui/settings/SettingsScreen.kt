/*
 * Builds the settings screen as a full-height column of tappable rows, each firing an Android
 * intent: web pages, an email composer, a share chooser and the store listing, with the installed
 * version pinned to the bottom. SettingsScreen reads the version once per context and defines a
 * local open helper for ACTION_VIEW links. Each row is drawn by SettingsRow from icon and label
 * resource ids, an optional subtext and the click action. The email and rating rows catch
 * ActivityNotFoundException, showing a toast or falling back to the web listing.
 */
package com.sellenor.PMRMadrid.ui.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sellenor.PMRMadrid.R
import com.sellenor.PMRMadrid.data.preferences.AppPreferences
import com.sellenor.PMRMadrid.ui.theme.PmrColors
import com.sellenor.PMRMadrid.util.Constants

/**
 * A composable lambda that draws nothing, for a slot that must be filled but should stay empty.
 */
internal val emptyContent: @Composable () -> Unit = {}

/**
 * Data source, information, contact, sharing and rating, and the installed version. No row needs
 * prefs yet.
 */
@Composable
fun SettingsScreen(prefs: AppPreferences, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Keyed on context, so the package lookup runs once rather than on every recomposition; a null
    // versionName becomes empty text instead of failing.
    val version = remember(context) {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }
    // Throws ActivityNotFoundException when no installed app handles the URI, which the rating row
    // catches to fall back to the web listing.
    fun open(url: String) = context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    // fillMaxSize gives the column a fixed height, which the weighted spacer further down needs to
    // push the version text to the bottom.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(PmrColors.customLightGray)
            .padding(horizontal = 20.dp, vertical = 16.dp)
    ) {
        Text(
            text = stringResource(R.string.settings_title),
            color = PmrColors.mainBlue,
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(12.dp))

        SettingsRow(R.drawable.ic_database, R.string.settings_data) { open(Constants.INFO_DATA_URL) }
        SettingsRow(R.drawable.ic_info, R.string.settings_info) { open(Constants.INFO_URL) }
        SettingsRow(R.drawable.ic_mailbox, R.string.settings_contact, R.string.settings_contact_subtext) {
            // ACTION_SENDTO with a mailto: URI offers only apps that handle that scheme, and the
            // address is prefilled from Constants.
            val email = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${Constants.SUPPORT_EMAIL}"))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_support))
            try {
                context.startActivity(email)
            } catch (e: ActivityNotFoundException) {
                // With no app to take the mailto intent, the user sees a long toast instead of the
                // screen crashing.
                Toast.makeText(context, R.string.settings_email_fallback, Toast.LENGTH_LONG).show()
            }
        }
        SettingsRow(R.drawable.ic_share, R.string.settings_shareapp) {
            val share = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, Constants.PLAY_STORE_WEB_URL)
            // A chooser with a null title lets the user pick any app that accepts plain text,
            // sharing the web store link.
            context.startActivity(Intent.createChooser(share, null))
        }
        // Without a store app the market link has no taker, so the listing opens in the browser.
        SettingsRow(R.drawable.ic_hand_star, R.string.settings_rateus) {
            try {
                open(Constants.PLAY_STORE_MARKET_URL)
            } catch (e: ActivityNotFoundException) {
                open(Constants.PLAY_STORE_WEB_URL)
            }
        }

        // Weight 1 takes all height the rows leave over, so the version line sits at the bottom
        // edge.
        Spacer(Modifier.weight(1f))
        // The version string is passed as the format argument of the version_label resource.
        Text(
            text = stringResource(R.string.version_label, version),
            color = PmrColors.customGray,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )
    }
}

/**
 * One tappable settings line: icon, gap, then a label with optional smaller gray subtext beneath
 * it.
 */
@Composable
private fun SettingsRow(
    @DrawableRes icon: Int,
    @StringRes label: Int,
    @StringRes subtext: Int? = null,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the tap target and ripple cover the vertical padding as
    // well as the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No content description because the label text beside it already names the row.
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            tint = PmrColors.mainBlue,
            modifier = Modifier.size(24.dp)
        )
        Spacer(Modifier.width(16.dp))
        Column {
            Text(stringResource(label), color = PmrColors.customBlack)
            // Drawn only when a subtext id is given; on this screen only the contact row passes
            // one.
            subtext?.let { Text(stringResource(it), color = PmrColors.customGray, fontSize = 13.sp) }
        }
    }
}
