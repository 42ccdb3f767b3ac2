/*
 * Draws the match at a given index of a fixed list as one lazy-list item.
 */
package de.valvitor.ui.screens.mannschaften

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import de.valvitor.data.SpielDto
import de.valvitor.ui.screens.spielplan.MatchRow

internal class MannschaftDetailMatchItem(
    private val matches: List<SpielDto>,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // An index outside the list throws.
        MatchRow(matches[index])
    }
}
