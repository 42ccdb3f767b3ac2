/*
 * Keeps all login screen state in one StateFlow and changes it only by copying the current value.
 * When the ViewModel is created it asks the repository for the stored session, and the state's
 * default isCheckingSession of true lasts until that answer arrives. Input setters clear their own
 * field error and the general error. The password login checks the input locally before it calls
 * the repository. The passkey login sends the email without checking it, and logout replaces the
 * whole state with a fresh one.
 */
package de.valvitor.ui.screens.login

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.repositories.LoginRepository
import de.valvitor.repositories.PasskeyRepository
import de.valvitor.ui.components.isValidEmail
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel fuer den Login-Screen.
 *
 * Behandelt Validierung, Submit gegen [LoginRepository] und Feldfehler-Anzeige.
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val repository: LoginRepository,
    private val passkeyRepository: PasskeyRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state

    init {
        // Bestehende Sitzung beim Start pruefen
        viewModelScope.launch {
            repository.status()
                .onSuccess { status ->
                    _state.value = _state.value.copy(
                        isCheckingSession = false,
                        isLoggedIn = status.isLoggedIn,
                        userName = status.user?.name ?: status.user?.email,
                        roles = status.roles.ifEmpty { status.user?.roles.orEmpty() },
                    )
                }
                .onFailure {
                    // A failed status check only ends the checking phase, so the screen shows the
                    // logged-out defaults.
                    _state.value = _state.value.copy(
                        isCheckingSession = false,
                    )
                }
        }
    }

    fun setEmail(value: String) {
        _state.value = _state.value.copy(
            email = value,
            fieldErrors = _state.value.fieldErrors - "email",
            errorMessage = null,
        )
    }

    fun setPassword(value: String) {
        _state.value = _state.value.copy(
            password = value,
            fieldErrors = _state.value.fieldErrors - "password",
            errorMessage = null,
        )
    }

    fun login() {
        // Validation and the request both use this snapshot, not later edits.
        val current = _state.value
        val errors = mutableMapOf<String, String>()
        // Both checks always run, so an invalid email and a blank password give two field errors
        // at the same time.
        if (!current.email.isValidEmail()) {
            errors["email"] = "Bitte geben Sie eine g\u00fcltige E-Mail-Adresse ein."
        }
        if (current.password.isBlank()) {
            errors["password"] = "Bitte geben Sie Ihr Passwort ein."
        }
        if (errors.isNotEmpty()) {
            _state.value = current.copy(
                fieldErrors = errors,
                errorMessage = "Bitte pr\u00fcfen Sie die markierten Felder.",
            )
            // Returning here means invalid input never reaches the repository.
            return
        }

        viewModelScope.launch {
            // Both outcomes copy the current state, so input typed during the request is kept.
            _state.value = current.copy(isLoading = true, errorMessage = null, successMessage = null)
            // On success the password is cleared, while the email stays in the state.
            repository.login(current.email, current.password)
                .onSuccess { response ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        isCheckingSession = false,
                        isLoggedIn = true,
                        userName = response.user?.name ?: response.user?.email,
                        roles = response.user?.roles.orEmpty(),
                        password = "",
                        successMessage = "Anmeldung erfolgreich.",
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        errorMessage = e.message ?: "Anmeldung fehlgeschlagen.",
                    )
                }
        }
    }

    /** Anmeldung per Passkey. */
    fun passkeyLogin(context: Context) {
        // No local validation here, so an empty or malformed email is passed on to the passkey
        // repository as it is.
        val current = _state.value
        viewModelScope.launch {
            _state.value = current.copy(isLoading = true, errorMessage = null, successMessage = null)
            passkeyRepository.login(context, current.email)
                .onSuccess { response ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        isCheckingSession = false,
                        isLoggedIn = true,
                        userName = response.user?.name ?: response.user?.email,
                        roles = response.user?.roles.orEmpty(),
                        password = "",
                        successMessage = "Passkey-Anmeldung erfolgreich.",
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        isCheckingSession = false,
                        errorMessage = e.message ?: "Passkey-Anmeldung fehlgeschlagen.",
                    )
                }
        }
    }

    /** Abmelden und Zustand zuruecksetzen. */
    fun logout() {
        viewModelScope.launch {
            // The result of logout is not inspected, so the state below is reset either way.
            repository.logout()
            // A new instance drops email, roles and user name together, keeping only the sign-out
            // message.
            _state.value = LoginUiState(isCheckingSession = false, successMessage = "Sie wurden abgemeldet.")
        }
    }
}

/** A stored session is checked first, so the screen starts in the checking state. */
data class LoginUiState(
    val email: String = "",
    val password: String = "",
    val fieldErrors: Map<String, String> = emptyMap(),
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val isLoading: Boolean = false,
    val isCheckingSession: Boolean = true,
    val isLoggedIn: Boolean = false,
    val userName: String? = null,
    val roles: List<String> = emptyList(),
)
