/*
 * Manages the members list screen: it loads members from the repository, holds a search query, and
 * forwards save, delete, bulk import and toggle requests. Each changing call runs in
 * viewModelScope. Only when the repository reports success does it reload the whole list through
 * load, so state reflects what the repository returns. On failure these calls leave state
 * untouched.
 */
package de.valvitor.ui.screens.memberarea

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.ApiService
import de.valvitor.data.MemberDto
import de.valvitor.repositories.MemberAreaRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MembersViewModel @Inject constructor(
    private val repository: MemberAreaRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(MembersUiState())
    val state: StateFlow<MembersUiState> = _state

    init {
        load()
    }

    fun updateQuery(query: String) {
        // Only stores the text; the members are neither refetched nor filtered here.
        _state.value = _state.value.copy(query = query)
    }

    fun load() {
        viewModelScope.launch {
            // Previously loaded members stay visible during the reload; only loading and error are
            // reset.
            _state.value = _state.value.copy(loading = true, error = null)
            repository.members()
                .onSuccess { _state.value = _state.value.copy(members = it.members, loading = false) }
                .onFailure {
                    _state.value = _state.value.copy(
                        loading = false,
                        error = it.message ?: "Mitglieder konnten nicht geladen werden.",
                    )
                }
        }
    }

    fun saveMember(request: ApiService.MemberSaveRequest) {
        viewModelScope.launch {
            repository.saveMember(request).onSuccess { load() }
        }
    }

    fun deleteMember(id: String) {
        viewModelScope.launch {
            repository.deleteMember(id).onSuccess { load() }
        }
    }

    fun bulkImport(members: List<Map<String, String>>) {
        viewModelScope.launch {
            // The list is refreshed once after the whole batch succeeds, not once per entry.
            repository.bulkImport(members).onSuccess { load() }
        }
    }

    fun toggleMannschaftsspieler(memberId: String) {
        viewModelScope.launch {
            repository.toggleMannschaftsspieler(memberId).onSuccess { load() }
        }
    }
}

/** query filters the loaded members on the screen. */
data class MembersUiState(
    val query: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val members: List<MemberDto> = emptyList(),
)
