package de.valvitor.ui.screens.training

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.valvitor.repositories.TrainingRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class TrainingViewModel @Inject constructor(
    private val repository: TrainingRepository
) : ViewModel() {
    private val _state = MutableStateFlow(TrainingUiState())
    val state: StateFlow<TrainingUiState> = _state

    init {
        // Loads once on creation; call load again to retry.
        load()
    }

    fun load() {
        viewModelScope.launch {
            // A fresh state drops any earlier config or error during reload.
            _state.value = TrainingUiState(isLoading = true)
            // Either outcome replaces the whole state and ends loading.
            repository.fetchConfig()
                .onSuccess { _state.value = TrainingUiState(config = it, isLoading = false) }
                .onFailure { _state.value = TrainingUiState(error = "Trainingsinformationen konnten nicht geladen werden.", isLoading = false) }
        }
    }
}
