/*
 * Loads the team list from the repository when the view model is created and again on each load
 * call, publishing the loading, result or error state as a read-only StateFlow.
 */
package de.valvitor.ui.screens.mannschaften

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.repositories.MannschaftenRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MannschaftenViewModel @Inject constructor(
    private val repository: MannschaftenRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(MannschaftenUiState())
    val state: StateFlow<MannschaftenUiState> = _state

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Starting from a fresh loading state clears any earlier error or teams before the
            // fetch runs.
            _state.value = MannschaftenUiState(loading = true)
            // The failure detail is dropped; only a fixed message reaches the screen.
            repository.fetchMannschaften().fold(
                onSuccess = { teams ->
                    _state.value = MannschaftenUiState(loading = false, teams = teams)
                },
                onFailure = {
                    _state.value = MannschaftenUiState(
                        loading = false,
                        error = "Mannschaften konnten nicht geladen werden.",
                    )
                },
            )
        }
    }
}
