/*
 * Keeps the schedule screen's state in one StateFlow and refreshes it through the repository.
 * Building the view model starts a load right away. Choosing a season starts a new load, while
 * choosing a competition or team only updates the stored selection. Each load first sets loading
 * and clears the error, then either stores the fetched games and seasons or stores an error
 * message.
 */
package de.valvitor.ui.screens.spielplan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.repositories.SpielplanRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SpielplanViewModel @Inject constructor(
    private val repository: SpielplanRepository
) : ViewModel() {
    private val _state = MutableStateFlow(SpielplanUiState())
    val state: StateFlow<SpielplanUiState> = _state

    init { load() }

    /**
     * The default is read from the current state at each call, so a plain load() reloads whichever
     * season is selected.
     */
    fun load(season: String? = _state.value.selectedSeason) {
        viewModelScope.launch {
            _state.value =
                _state.value.copy(loading = true, error = null)
            repository.fetchSpielplan(season)
                .onSuccess { response ->
                    _state.value = _state.value.copy(
                        spiele = response.data,
                        seasons = response.seasons.ifEmpty { _state.value.seasons },
                        selectedSeason = response.season ?: season,
                        loading = false
                    )
                }
                .onFailure {
                    // Only loading and error change here, so games from an earlier load stay in
                    // the state alongside the message.
                    _state.value = _state.value.copy(
                        loading = false,
                        error = "Spielplan konnte nicht geladen werden."
                    )
                }
        }
    }

    fun selectSeason(slug: String) = load(season = slug)

    fun selectWettbewerb(value: Wettbewerb) {
        _state.value = _state.value.copy(selectedWettbewerb = value)
    }

    fun selectTeam(value: String) {
        _state.value = _state.value.copy(selectedTeam = value)
    }
}
