/*
 * Loads the member's own profile and passkey list at creation, then lets the screen edit, check
 * and save them. The two loads run as separate coroutines into one ProfileUiState, so whichever
 * fails last sets error. update only stores the edited form, and save validates it, sends a
 * ProfileUpdateRequest and empties the password fields on success. Adding and removing a passkey
 * both use passkeyAction, which reports the result and then reloads the list. Field errors are not
 * checked again on edit; only save changes them.
 */
package de.valvitor.ui.screens.profile

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.AuthMessageResponse
import de.valvitor.data.PasskeyDto
import de.valvitor.data.ProfileUpdateRequest
import de.valvitor.repositories.MemberAreaRepository
import de.valvitor.repositories.PasskeyRepository
import de.valvitor.ui.components.isValidEmail
import de.valvitor.ui.components.isValidIsoDate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The own profile: personal data, visibility, password change and passkeys. */
@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val repository: MemberAreaRepository,
    private val passkeyRepository: PasskeyRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(ProfileUiState())
    val state: StateFlow<ProfileUiState> = _state

    init {
        load()
        loadPasskeys()
    }

    private fun load() {
        viewModelScope.launch {
            // Only this load clears loading. On failure the form keeps its empty defaults.
            repository.profile()
                .onSuccess { p ->
                    _state.value = _state.value.copy(
                        loading = false,
                        form = ProfileFormState(p.name, p.email, p.phone, p.birthDate, p.showEmail, p.showPhone, p.showAddress, p.showBirthday),
                    )
                }
                .onFailure { _state.value = _state.value.copy(loading = false, error = it.message ?: "Profil konnte nicht geladen werden.") }
        }
    }

    private fun loadPasskeys() {
        viewModelScope.launch {
            // A failure here leaves loading untouched and sets error to the exception's message
            // with no fallback, so error can end up null.
            passkeyRepository.list()
                .onSuccess { _state.value = _state.value.copy(passkeys = it.passkeys) }
                .onFailure { _state.value = _state.value.copy(error = it.message) }
        }
    }

    fun update(form: ProfileFormState) {
        // Clears message only. fieldErrors and error from a failed save stay until the next save.
        _state.value = _state.value.copy(form = form, message = null)
    }

    fun save() {
        val form = _state.value.form
        val errors = validate(form)
        if (errors.isNotEmpty()) {
            _state.value = _state.value.copy(fieldErrors = errors, error = "Bitte prüfen Sie die markierten Felder.", message = null)
            return
        }
        viewModelScope.launch {
            // Field markers are cleared only once a valid save begins.
            _state.value = _state.value.copy(saving = true, fieldErrors = emptyMap(), error = null, message = null)
            // The text fields are trimmed. An empty password field is sent as null, and
            // confirmPassword is never sent because validate alone uses it.
            val request = ProfileUpdateRequest(
                form.name.trim(), form.email.trim(), form.phone.trim(), form.birthDate.trim(),
                form.showEmail, form.showPhone, form.showAddress, form.showBirthday,
                currentPassword = form.currentPassword.ifEmpty { null },
                newPassword = form.newPassword.ifEmpty { null },
            )
            // On success the form is copied from the current state rather than the captured one,
            // so edits made during saving survive, except the password fields.
            repository.saveProfile(request)
                .onSuccess {
                    // The password fields are emptied, so a later save does not repeat the change.
                    _state.value = _state.value.copy(
                        saving = false,
                        form = _state.value.form.copy(currentPassword = "", newPassword = "", confirmPassword = ""),
                        message = it.message ?: "Profil gespeichert.",
                    )
                }
                .onFailure { _state.value = _state.value.copy(saving = false, error = it.message ?: "Profil konnte nicht gespeichert werden.") }
        }
    }

    fun addPasskey(context: Context) = passkeyAction { passkeyRepository.add(context) }

    fun removePasskey(credentialId: String) = passkeyAction { passkeyRepository.remove(credentialId) }

    /** Runs one passkey change, then reloads the list. */
    private fun passkeyAction(action: suspend () -> Result<AuthMessageResponse>) {
        viewModelScope.launch {
            _state.value = _state.value.copy(passkeyLoading = true, error = null, message = null)
            action()
                .onSuccess { _state.value = _state.value.copy(passkeyLoading = false, message = it.message) }
                .onFailure { _state.value = _state.value.copy(passkeyLoading = false, error = it.message) }
            // The list reloads after a success and after a failure alike. passkeyLoading is
            // already false by then, so the reload shows no progress of its own.
            loadPasskeys()
        }
    }

    private fun validate(form: ProfileFormState): Map<String, String> {
        val errors = mutableMapOf<String, String>()
        if (form.name.isBlank()) errors["name"] = "Bitte geben Sie Ihren Namen ein."
        if (!isValidEmail(form.email.trim())) errors["email"] = "Bitte geben Sie eine gültige E-Mail-Adresse ein."
        // birthDate may stay blank; otherwise it must match JJJJ-MM-TT after trimming.
        if (form.birthDate.isNotBlank() && !isValidIsoDate(form.birthDate.trim())) errors["birthDate"] = "Bitte verwenden Sie das Format JJJJ-MM-TT."
        // The password fields count only when a new password is entered.
        if (form.newPassword.isNotEmpty()) {
            if (form.currentPassword.isEmpty()) errors["currentPassword"] = "Bitte geben Sie Ihr aktuelles Passwort ein."
            // The length is counted untrimmed: "abcdefg" (7) fails and "abcdefgh" (8) passes. The
            // confirmation must then match exactly.
            if (form.newPassword.length < 8) errors["newPassword"] = "Das Passwort muss mindestens 8 Zeichen lang sein."
            if (form.newPassword != form.confirmPassword) errors["confirmPassword"] = "Die Passwörter stimmen nicht überein."
        }
        return errors
    }
}

data class ProfileFormState(
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val birthDate: String = "",
    val showEmail: Boolean = false,
    val showPhone: Boolean = false,
    val showAddress: Boolean = false,
    val showBirthday: Boolean = false,
    val currentPassword: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
)

data class ProfileUiState(
    val form: ProfileFormState = ProfileFormState(),
    val loading: Boolean = true,
    val saving: Boolean = false,
    val fieldErrors: Map<String, String> = emptyMap(),
    val passkeyLoading: Boolean = false,
    val passkeys: List<PasskeyDto> = emptyList(),
    val error: String? = null,
    val message: String? = null,
)
