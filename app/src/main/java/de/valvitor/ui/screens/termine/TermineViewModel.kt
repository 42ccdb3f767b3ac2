/*
 * Loads the club's Termine at creation and on each load call, keeping only those from today on.
 * The state is replaced whole: first loading, then either the filtered list or a fixed error text.
 */
package de.valvitor.ui.screens.termine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.TerminDto
import de.valvitor.repositories.HomeRepository
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

data class TermineUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val termine: List<TerminDto> = emptyList(),
)

@HiltViewModel
class TermineViewModel @Inject constructor(
    private val repository: HomeRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(TermineUiState())
    val state: StateFlow<TermineUiState> = _state

    init { load() }

    /** The page lists the coming Termine: today's and later ones (ISO dates compare as text). */
    fun load() {
        viewModelScope.launch {
            _state.value = TermineUiState(loading = true)
            // today is the device's local date in ISO form. A datum that is today's date with a
            // time appended still passes the filter, since the shorter string is its prefix and
            // sorts first.
            val today = LocalDate.now().toString()
            repository.fetchTermine()
                .onSuccess { termine -> _state.value = TermineUiState(loading = false, termine = termine.filter { it.datum >= today }) }
                .onFailure { _state.value = TermineUiState(loading = false, error = "Termine konnten nicht geladen werden.") }
        }
    }
}
