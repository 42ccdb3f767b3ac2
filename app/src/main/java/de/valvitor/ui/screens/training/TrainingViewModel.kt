/*
 * Fetches the training configuration from the repository and publishes it through a read-only
 * StateFlow of TrainingUiState. The state goes from loading to either a loaded config or a fixed
 * German error message.
 */
package de.valvitor.ui.screens.training

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.ConfigResponse
import de.valvitor.repositories.TrainingRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class TrainingViewModel @Inject constructor(
    private val repository: TrainingRepository
) : ViewModel() {
    private val _state = MutableStateFlow(TrainingUiState())
    val state: StateFlow<TrainingUiState> = _state

    init {
        // Loads once on creation; call refresh again to retry.
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Swapping in a fresh state drops any earlier config or error while the new fetch
            // runs.
            _state.value = TrainingUiState(loading = true)
            repository.fetchConfig()
                .onSuccess { _state.value = TrainingUiState(config = it, loading = false) }
                .onFailure { _state.value = TrainingUiState(error = "Trainingsinformationen konnten nicht geladen werden.", loading = false) }
        }
    }
}

/**
 * The defaults mean loading with no error or config, which is the state before the first fetch
 * finishes.
 */
data class TrainingUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val config: ConfigResponse? = null,
)
