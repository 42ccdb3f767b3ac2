/*
 * Draws one league table row per lazy-list index by looking it up in the held list.
 */
package de.valvitor.ui.screens.mannschaften

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import de.valvitor.data.LeagueTableRowDto

internal class MannschaftDetailTableRowItem(
    private val rows: List<LeagueTableRowDto>,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        TableRow(rows[index])
    }
}
