/*
 * Holds the Spielplan screen's loading, error, data and filter selections, and derives the team
 * menu and the visible games from them. The filtered getter applies the competition filter first
 * and then the team filter. Both getters recompute from spiele on each access.
 */
package de.valvitor.ui.screens.spielplan

import de.valvitor.data.SeasonDto
import de.valvitor.data.SpielDto

/**
 * Defaults describe a first load: loading, no data, Punktrunde and the Gesamt team selected.
 */
data class SpielplanUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val spiele: List<SpielDto> = emptyList(),
    val seasons: List<SeasonDto> = emptyList(),
    val selectedSeason: String? = null,
    val selectedWettbewerb: Wettbewerb = Wettbewerb.Punktrunde,
    val selectedTeam: String = "Gesamt",
) {
    val teams: List<String>
        get() {
            val names = spiele.flatMap { listOf(it.heimMannschaft, it.gastMannschaft) }
            // Keeps names containing Harheimer TC in any case, deduplicated and sorted; e.g.
            // "Harheimer TC II" and "Harheimer TC" follow the three fixed groups.
            val harheimer = names.filter { it.contains("Harheimer TC", ignoreCase = true) }.distinct().sorted()
            return listOf("Gesamt", "Erwachsene", "Nachwuchs") + harheimer
        }

    val filtered: List<SpielDto>
        get() = spiele
            .filter(::matchesCompetition)
            .filter(::matchesTeam)

    // A game counts as cup game if "pokal" appears in its round, group or league.
    private fun matchesCompetition(game: SpielDto): Boolean {
        // orEmpty keeps a null round from adding text; e.g. a liga of "Kreispokal" makes the game
        // a cup game.
        val text = "${game.runde.orEmpty()} ${game.staffel} ${game.liga}".lowercase()
        val isPokal = "pokal" in text
        return when (selectedWettbewerb) {
            Wettbewerb.Punktrunde -> !isPokal
            Wettbewerb.Pokal -> isPokal
            Wettbewerb.Alle -> true
        }
    }

    private fun matchesTeam(game: SpielDto): Boolean {
        val isHarheim = game.heimMannschaft.contains("Harheimer TC", ignoreCase = true)
        val isGast = game.gastMannschaft.contains("Harheimer TC", ignoreCase = true)
        // Group names check the age class of the Harheim side only; any other value needs an exact
        // team-name match.
        return when (selectedTeam) {
            "Gesamt" -> true
            "Erwachsene" -> (isHarheim && game.heimAltersklasse.contains("Erwachsene", ignoreCase = true)) ||
                (isGast && game.gastAltersklasse.contains("Erwachsene", ignoreCase = true))
            "Nachwuchs" -> (isHarheim && game.heimAltersklasse.isYouth(game.heimMannschaft)) ||
                (isGast && game.gastAltersklasse.isYouth(game.gastMannschaft))
            else -> game.heimMannschaft == selectedTeam || game.gastMannschaft == selectedTeam
        }
    }

    /**
     * Youth if the age class or the team name contains Jugend.
     */
    private fun String.isYouth(team: String): Boolean =
        contains("Jugend", ignoreCase = true) || team.contains("Jugend", ignoreCase = true)
}

/** The competition filter of the Spielplan; label is what the menu shows. */
enum class Wettbewerb(val label: String) {
    Punktrunde("Punktrunde"),
    Pokal("Pokal"),
    Alle("Alle"),
}
