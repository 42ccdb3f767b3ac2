/*
 * Holds three ViewModels for public pages. Each loads one remote resource when created and exposes
 * it as a small loading, error and data state. All three follow the same path: load or refresh
 * replaces the whole state with a loading value, then with either the data or a fixed German error
 * text. The repository's own failure message is dropped, so every failure looks the same to the
 * screen.
 */
package de.valvitor.ui.screens.publicpages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.ConfigResponse
import de.valvitor.repositories.CmsRepository
import de.valvitor.repositories.MannschaftenRepository
import de.valvitor.repositories.MeisterschaftResult
import de.valvitor.repositories.Spielsystem
import de.valvitor.repositories.TrainingRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

data class PublicConfigUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val config: ConfigResponse? = null,
)

/** The club config behind Über uns, Geschichte, Satzung, Vorstand, Links and Impressum. */
@HiltViewModel
class PublicConfigViewModel @Inject constructor(
    private val repository: TrainingRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(PublicConfigUiState())
    val state: StateFlow<PublicConfigUiState> = _state

    init { load() }

    fun load() {
        viewModelScope.launch {
            // A reload starts from a fresh state, so the config already shown is cleared and the
            // page shows loading again until the fetch ends.
            _state.value = PublicConfigUiState(loading = true)
            repository.fetchConfig()
                .onSuccess { _state.value = PublicConfigUiState(loading = false, config = it) }
                .onFailure { _state.value = PublicConfigUiState(loading = false, error = "Die Vereinsinformationen konnten nicht geladen werden.") }
        }
    }
}

data class SpielsystemeUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val systems: List<Spielsystem> = emptyList(),
)

@HiltViewModel
class SpielsystemeViewModel @Inject constructor(
    private val repository: MannschaftenRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(SpielsystemeUiState())
    val state: StateFlow<SpielsystemeUiState> = _state

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            // Calling refresh while a fetch is running starts a second coroutine, and whichever
            // finishes last sets the state.
            _state.value = SpielsystemeUiState(loading = true)
            repository.fetchSpielsysteme()
                .onSuccess { _state.value = SpielsystemeUiState(loading = false, systems = it) }
                .onFailure { _state.value = SpielsystemeUiState(loading = false, error = "Spielsysteme konnten nicht geladen werden.") }
        }
    }
}

data class VereinsmeisterschaftenUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val results: List<MeisterschaftResult> = emptyList(),
)

@HiltViewModel
class VereinsmeisterschaftenViewModel @Inject constructor(
    private val repository: CmsRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(VereinsmeisterschaftenUiState())
    val state: StateFlow<VereinsmeisterschaftenUiState> = _state

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            // As with the other pages, old results disappear while loading, and any failure gives
            // the same fixed text.
            _state.value = VereinsmeisterschaftenUiState(loading = true)
            repository.vereinsmeisterschaften()
                .onSuccess { _state.value = VereinsmeisterschaftenUiState(loading = false, results = it) }
                .onFailure { _state.value = VereinsmeisterschaftenUiState(loading = false, error = "Vereinsmeisterschaften konnten nicht geladen werden.") }
        }
    }
}
