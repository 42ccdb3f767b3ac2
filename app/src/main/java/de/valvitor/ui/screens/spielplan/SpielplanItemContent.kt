/*
 * Renders the list row at a given index by passing that game from the held list to MatchRow.
 */
package de.valvitor.ui.screens.spielplan

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import de.valvitor.data.SpielDto

class SpielplanItemContent(private val items: List<SpielDto>) {
  @Composable
  public operator fun LazyItemScope.invoke(index: Int) {
    MatchRow(items[index])
  }
}
