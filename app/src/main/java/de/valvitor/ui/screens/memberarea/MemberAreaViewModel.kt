/*
 * Loads the member-area birthday list from the repository and exposes it as read-only UI state.
 * Loading starts once when the view model is created and can be repeated by calling loadBirthdays.
 * Each run marks loading and clears the old error, then stores either the birthdays or an error
 * text.
 */
package de.valvitor.ui.screens.memberarea

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.BirthdayDto
import de.valvitor.repositories.MemberAreaRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MemberAreaViewModel @Inject constructor(
    private val repository: MemberAreaRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(MemberAreaUiState())
    val state: StateFlow<MemberAreaUiState> = _state

    init {
        loadBirthdays()
    }

    fun loadBirthdays() {
        viewModelScope.launch {
            // Birthdays from an earlier load stay in state during a reload, so only the flag and
            // the error change here.
            _state.value = _state.value.copy(loading = true, error = null)
            val result = repository.birthdays()
            result.onSuccess {
                _state.value = _state.value.copy(birthdays = it.birthdays, loading = false)
            }
            result.onFailure {
                _state.value = _state.value.copy(loading = false, error = it.message ?: "Geburtstage konnten nicht geladen werden.")
            }
        }
    }
}

data class MemberAreaUiState(
    val loading: Boolean = false,
    val error: String? = null,
    val birthdays: List<BirthdayDto> = emptyList(),
)
