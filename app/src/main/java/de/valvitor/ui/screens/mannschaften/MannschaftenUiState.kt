/*
 * Holds what the team list screen shows; the defaults mean loading with no data yet.
 */
package de.valvitor.ui.screens.mannschaften

import de.valvitor.repositories.Mannschaft

data class MannschaftenUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val teams: List<Mannschaft> = emptyList(),
)
