/*
 * Drives a forgot-password form, where setEmail stores input and drops the email error and submit
 * validates the trimmed address before sending it through LoginRepository.resetPassword in the
 * view model scope. On success the whole state is replaced by a fresh one holding only the success
 * message, so the email field is emptied, while a failure keeps the typed input.
 */
package de.valvitor.ui.screens.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.repositories.LoginRepository
import de.valvitor.ui.components.isValidEmail
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel fuer "Passwort vergessen".
 */
@HiltViewModel
class PasswordResetViewModel @Inject constructor(
    private val repository: LoginRepository,
) : ViewModel() {

    /**
     * Every change assigns a new copied value, so observers of state see only the latest one.
     */
    private val _state = MutableStateFlow(PasswordResetUiState())
    val state: StateFlow<PasswordResetUiState> = _state

    fun setEmail(value: String) {
        _state.value = _state.value.copy(
            email = value,
            fieldErrors = _state.value.fieldErrors - "email",
            errorMessage = null,
        )
    }

    fun submit() {
        // The trimmed email is validated and sent, while the stored field keeps what the user
        // typed.
        val email = _state.value.email.trim()
        if (!email.isValidEmail()) {
            // The error map is replaced by just the email entry rather than merged.
            _state.value = _state.value.copy(
                fieldErrors = mapOf("email" to "Bitte eine g\u00fcltige E-Mail-Adresse eingeben."),
                errorMessage = "Bitte pr\u00fcfen Sie die markierten Felder.",
            )
            return
        }
        viewModelScope.launch {
            // Old error and success messages are cleared so neither stays visible while the
            // request runs.
            _state.value = _state.value.copy(isLoading = true, errorMessage = null, successMessage = null)
            repository.resetPassword(email)
                .onSuccess { result ->
                    _state.value = PasswordResetUiState(
                        successMessage = result.message ?: "Anfrage wurde gesendet.",
                    )
                }
                .onFailure {
                    // A fixed message is shown; the exception text is not.
                    _state.value = _state.value.copy(
                        isLoading = false,
                        errorMessage = "Anfrage konnte nicht gesendet werden.",
                    )
                }
        }
    }
}

/**
 * The success path resets to these defaults apart from successMessage.
 */
data class PasswordResetUiState(
    val email: String = "",
    val fieldErrors: Map<String, String> = emptyMap(),
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val isLoading: Boolean = false,
)
