/*
 * Lists the two tabs the app can show: the map and the settings.
 */
package com.sellenor.PMRMadrid

enum class AppTab {
    Map,
    Settings
}
