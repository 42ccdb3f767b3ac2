/*
 * Loads one team's detail screen and publishes it through a single StateFlow. load finds the team
 * by slug in the team list, fetches the schedule, keeps only that team's games and replaces the
 * whole state. If the team has a non-blank information link, loadTable then fetches the league
 * table and changes only the table fields with copy, so it relies on the game state already being
 * in place. The match rules map a team name to a lowercase club name and then check the home or
 * guest name and the age class.
 */
package de.valvitor.ui.screens.mannschaften

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.LeagueTableRowDto
import de.valvitor.data.SpielDto
import de.valvitor.repositories.Mannschaft
import de.valvitor.repositories.MannschaftenRepository
import de.valvitor.repositories.SpielplanRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MannschaftDetailViewModel @Inject constructor(
    private val mannschaftenRepository: MannschaftenRepository,
    private val spielplanRepository: SpielplanRepository
) : ViewModel() {

    private val _state = MutableStateFlow(MannschaftDetailUiState())
    val state: StateFlow<MannschaftDetailUiState> = _state
    /**
     * It is set before any fetch starts, so a second load with the same slug does nothing, even
     * after an error. A different slug starts a fresh load.
     */
    private var loadedSlug: String? = null

    fun load(slug: String) {
        if (loadedSlug == slug) return
        loadedSlug = slug
        viewModelScope.launch {
            // A new state object is used here instead of copy, so nothing from a previously loaded
            // team carries over.
            _state.value = MannschaftDetailUiState(isLoading = true)
            // A failed team fetch becomes an empty list, so it ends with the same "not found"
            // message as an unknown slug.
            val team = mannschaftenRepository.fetchMannschaften().getOrNull().orEmpty()
                .firstOrNull { it.slug == slug }
            if (team == null) {
                _state.value = MannschaftDetailUiState(
                    isLoading = false,
                    error = "Mannschaft nicht gefunden."
                )
                return@launch
            }

            spielplanRepository.fetchSpielplan().onSuccess { response ->
                val games = response.data.filter { it.matchesTeam(team.mannschaft) }
                _state.value = MannschaftDetailUiState(
                    isLoading = false,
                    team = team,
                    season = response.season,
                    games = games
                )
                // loadTable runs in this same coroutine after the games are published, so the
                // games can show while the table is still loading.
                if (team.informationenLink.isNotBlank()) {
                    loadTable(team, response.season)
                }
            }.onFailure {
                // The team is kept here so the screen still has it when only the schedule failed.
                _state.value = MannschaftDetailUiState(
                    isLoading = false,
                    error = "Der aktuelle Spielplan konnte nicht geladen werden.",
                    team = team
                )
            }
        }
    }

    private suspend fun loadTable(team: Mannschaft, season: String) {
        // copy keeps the team, season and games that load set.
        _state.value = _state.value.copy(isTableLoading = true, tableError = null)
        // A null at any level of the response gives an empty table, not an error.
        spielplanRepository.fetchTeamTable(team.mannschaft, season).onSuccess { response ->
            _state.value = _state.value.copy(
                isTableLoading = false,
                leagueTable = response.table?.table?.leagueTable.orEmpty()
            )
        }.onFailure {
            _state.value = _state.value.copy(
                isTableLoading = false,
                tableError = "Tabelle konnte nicht geladen werden.",
                leagueTable = emptyList()
            )
        }
    }

    private fun SpielDto.matchesTeam(cmsName: String): Boolean {
        // Any other name returns false from matchesTeam at once, so that team never gets games.
        val preciseTeam = when (cmsName) {
            "Jugend I", "Jugendmannschaft", "Erwachsene 1" -> "harheimer tc"
            "Erwachsene 2" -> "harheimer tc ii"
            "Erwachsene 3" -> "harheimer tc iii"
            "Erwachsene 4" -> "harheimer tc iv"
            "Erwachsene 5" -> "harheimer tc v"
            else -> return false
        }
        val home = heimMannschaft.lowercase()
        val guest = gastMannschaft.lowercase()
        val matches = home.matchesTeamExact(preciseTeam) || guest.matchesTeamExact(preciseTeam)
        if (!matches) return false

        // For adult teams the age class must belong to the side that matched. A game where only
        // the other side's age class says "Erwachsene" is dropped.
        return if (cmsName.startsWith("Erwachsene")) {
            (home.matchesTeamExact(preciseTeam) && heimAltersklasse.contains("Erwachsene", ignoreCase = true)) ||
                (guest.matchesTeamExact(preciseTeam) && gastAltersklasse.contains("Erwachsene", ignoreCase = true))
        } else {
            // For youth teams the check is looser. Either age class, or either team name
            // containing "jugend", is enough.
            heimAltersklasse.contains("Jugend", ignoreCase = true) ||
                gastAltersklasse.contains("Jugend", ignoreCase = true) ||
                home.contains("jugend") ||
                guest.contains("jugend")
        }
    }

    // The first team must not match the numbered teams ("... ii", "... iii", ...) that share its prefix.
    private fun String.matchesTeamExact(preciseTeam: String): Boolean =
        if (preciseTeam == "harheimer tc") {
            // "harheimer tc jugend" passes here, while "harheimer tc iii" fails because the regex
            // finds the numeral.
            this == preciseTeam || (this.startsWith("$preciseTeam ") && !this.contains(Regex("harheimer tc\\s+[ivx]+")))
        } else {
            // The space required after the name keeps "harheimer tc ii" from matching "harheimer
            // tc iii".
            this == preciseTeam || this.startsWith("$preciseTeam ")
        }
}

/** season is the slug of the season the games come from, such as "25--26". */
data class MannschaftDetailUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val team: Mannschaft? = null,
    val season: String = "",
    val games: List<SpielDto> = emptyList(),
    val isTableLoading: Boolean = false,
    val tableError: String? = null,
    val leagueTable: List<LeagueTableRowDto> = emptyList(),
)
