/*
 * Holds the app's fixed palette as opaque ARGB colours, used by the theme's colour schemes and by
 * screens that set colours directly.
 */
package com.sellenor.PMRMadrid.ui.theme

import androidx.compose.ui.graphics.Color

object PmrColors {

    val mainBlue: Color = Color(color = 0xFF1E3142)
    val secondaryBlue: Color = Color(color = 0xFF9ECAD1)

    // Undertones
    val customBlack: Color = Color(color = 0xFF040404)
    val customGray: Color = Color(color = 0xFF8C8C8C)
    val customLightGray: Color = Color(color = 0xFFF2F2F2)
}
