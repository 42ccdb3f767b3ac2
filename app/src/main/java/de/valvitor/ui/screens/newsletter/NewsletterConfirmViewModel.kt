/*
 * Runs a newsletter confirmation screen. confirm checks the token, then asks NewsletterRepository
 * to confirm it inside viewModelScope and publishes the result through state. Each step replaces
 * the whole UiState, so at most one of loading, error and message is set at a time.
 */
package de.valvitor.ui.screens.newsletter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.repositories.NewsletterRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class NewsletterConfirmViewModel @Inject constructor(
    private val repository: NewsletterRepository
) : ViewModel() {

    // Loading until confirm has run, as the screen shows the success text whenever neither loading
    // nor an error is set.
    private val _state = MutableStateFlow(NewsletterConfirmUiState(loading = true))
    val state: StateFlow<NewsletterConfirmUiState> = _state

    fun confirm(token: String) {
        // A blank token such as "  " becomes an error at once, and the repository is never called.
        if (token.isBlank()) {
            _state.value = NewsletterConfirmUiState(
                error = "Bestätigungstoken fehlt."
            )
            return
        }

        viewModelScope.launch {
            // Resetting to loading clears any earlier error or message when confirm is called
            // again.
            _state.value = NewsletterConfirmUiState(loading = true)

            // German fallback texts are used when the response or the exception carries no
            // message.
            repository.confirm(token)
                .onSuccess { response ->
                    _state.value = NewsletterConfirmUiState(
                        message = response.message ?: "Newsletter-Anmeldung bestätigt."
                    )
                }
                .onFailure { throwable ->
                    _state.value = NewsletterConfirmUiState(
                        error = throwable.message ?: "Bestätigung fehlgeschlagen."
                    )
                }
        }
    }
}

/**
 * All-default values would leave the screen with nothing to show.
 */
data class NewsletterConfirmUiState(
    val loading: Boolean = false,
    val error: String? = null,
    val message: String? = null,
)
