package com.sellenor.PMRMadrid.ui.map

/**
 * Notices the map screen can raise, carried in MapUiState.pendingMessage.
 */
enum class MapUiMessage {
    /** Fuera del área de cobertura de Madrid */
    OutOfMadrid
}
