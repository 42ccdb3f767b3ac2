/*
 * Wraps navigation to one team's detail destination as a no-argument function, so it can serve as
 * a click handler.
 */
package de.valvitor.ui.screens.mannschaften

import androidx.navigation.NavController
import de.valvitor.repositories.Mannschaft
import de.valvitor.ui.navigation.Destinations

internal class NavigateToTeam(
    private val navController: NavController,
    private val team: Mannschaft,
) : () -> Unit {
    override fun invoke() {
        // The route is built from the team's slug.
        navController.navigate(Destinations.MannschaftDetail.create(team.slug))
    }
}
