/*
 * Wraps content in a Material 3 theme whose colour roles come from the PmrColors palette, choosing
 * a light or dark scheme from a flag.
 */
package com.sellenor.PMRMadrid.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Maps the palette onto Material roles: dark blue primary with light gray text on it, and light
 * gray background and surface with near-black text.
 */
private val LightColorScheme: ColorScheme = lightColorScheme(
    primary = PmrColors.mainBlue,
    onPrimary = PmrColors.customLightGray,
    secondary = PmrColors.secondaryBlue,
    onSecondary = PmrColors.customBlack,
    background = PmrColors.customLightGray,
    onBackground = PmrColors.customBlack,
    surface = PmrColors.customLightGray,
    onSurface = PmrColors.customBlack
)

/**
 * Every role listed is given the same colour as in the light scheme, so the two differ only in the
 * library defaults for roles not set here.
 */
private val DarkColorScheme: ColorScheme = darkColorScheme(
    primary = PmrColors.mainBlue,
    onPrimary = PmrColors.customLightGray,
    secondary = PmrColors.secondaryBlue,
    onSecondary = PmrColors.customBlack,
    background = PmrColors.customLightGray,
    onBackground = PmrColors.customBlack,
    surface = PmrColors.customLightGray,
    onSurface = PmrColors.customBlack
)

@Composable
fun PMRMadridTheme(
    isDarkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    // isDarkTheme defaults to false, so callers get the light scheme unless they pass true.
    MaterialTheme(
        colorScheme = if (isDarkTheme) DarkColorScheme else LightColorScheme,
        typography = typography,
        content = content
    )
}
