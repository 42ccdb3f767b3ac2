/*
 * Draws the team at a given index as a clickable card in a lazy list; its click handler is a
 * NavigateToTeam object that opens that team's detail destination.
 */
package de.valvitor.ui.screens.mannschaften

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import de.valvitor.repositories.Mannschaft

internal class MannschaftenTeamItem(
    private val teams: List<Mannschaft>,
    private val navController: NavController,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // Throws if the index is outside the list.
        val team = teams[index]
        // Keep the same click handler across recompositions for the same controller and team
        val onClick = remember(navController, team) {
            NavigateToTeam(navController = navController, team = team)
        }
        TeamCard(
            team = team,
            onClick = onClick,
        )
    }
}
