package com.sellenor.PMRMadrid.ui.settings

import androidx.compose.runtime.Composable

/**
 * No-op composable that renders nothing, for content slots that must be filled.
 */
internal val emptyContent: @Composable () -> Unit = {}
