/*
 * Loads member news from the repository into a read-only state flow, once at creation and again
 * whenever load is called. Each run sets loading and clears the error before the request. Success
 * replaces the news list; failure keeps the old list and stores the exception message or a fixed
 * fallback text.
 */
package de.valvitor.ui.screens.memberarea

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.NewsDto
import de.valvitor.repositories.MemberAreaRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MemberNewsViewModel @Inject constructor(
    private val repository: MemberAreaRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(MemberNewsUiState())
    val state: StateFlow<MemberNewsUiState> = _state

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            // Exactly one of the two chained handlers runs for the returned Result.
            repository.news().onSuccess {
                _state.value = _state.value.copy(loading = false, news = it.news)
            }.onFailure {
                _state.value = _state.value.copy(loading = false, error = it.message ?: "News konnten nicht geladen werden.")
            }
        }
    }
}

data class MemberNewsUiState(
    val loading: Boolean = false,
    val error: String? = null,
    val news: List<NewsDto> = emptyList(),
)
