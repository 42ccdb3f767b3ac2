/*
 * Holds a registration form and its validation results in one StateFlow, and sends the form to the
 * login repository. update replaces the form on each edit and runs lenient validation. submit runs
 * full validation and calls the repository only when no field has an error. Both rely on
 * validateFields, which maps field keys such as "email" to German messages. While a request runs,
 * isLoading is set. Success replaces the whole state, while failure keeps the form and sets
 * message.
 */
package de.valvitor.ui.screens.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.RegistrationRequest
import de.valvitor.data.RegistrationVisibility
import de.valvitor.repositories.LoginRepository
import de.valvitor.ui.components.isValidEmail
import de.valvitor.ui.components.isValidIsoDate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class RegisterViewModel @Inject constructor(
    private val repository: LoginRepository
) : ViewModel() {

    /**
     * Every change replaces the whole value, either through copy or a fresh RegisterUiState, so
     * collectors always see a consistent snapshot.
     */
    private val _state = MutableStateFlow(RegisterUiState())
    val state: StateFlow<RegisterUiState> = _state

    fun update(form: RegisterFormState) {
        // Live validation only flags fields that already hold text, so empty fields stay unmarked
        // while typing and the name is checked only on submit.
        _state.value = _state.value.copy(form = form, fieldErrors = validateFields(form, onlyTouched = true), message = null)
    }

    fun submit() {
        // The form is read before launching, so edits made during the request do not change what
        // is sent.
        val form = _state.value.form
        val errors = validateFields(form)
        // Any error stops here, before a coroutine starts, so isLoading stays false and no request
        // is made.
        if (errors.isNotEmpty()) {
            _state.value = _state.value.copy(
                fieldErrors = errors,
                message = "Bitte prüfen Sie die markierten Felder."
            )
            return
        }

        viewModelScope.launch {
            // Old error and success texts are cleared so a previous outcome is not shown while the
            // new request runs.
            _state.value = _state.value.copy(isLoading = true, message = null, successMessage = null)
            // A blank phone is sent as null, and the password is sent untrimmed, unlike the other
            // text fields.
            val result = repository.register(
                RegistrationRequest(
                    name = form.name.trim(),
                    email = form.email.trim(),
                    phone = form.phone.trim().ifBlank { null },
                    password = form.password,
                    birthDate = form.birthDate.trim(),
                    visibility = RegistrationVisibility(
                        birthdayPublic = form.showBirthday
                    )
                )
            )

            // On success the whole state is reset, which clears the form and the loading flag.
            result.onSuccess { response ->
                _state.value = RegisterUiState(
                    successMessage = response.message ?: "Registrierung wurde eingereicht."
                )
            }.onFailure { error ->
                _state.value = _state.value.copy(
                    isLoading = false,
                    message = error.message ?: "Registrierung fehlgeschlagen."
                )
            }
        }
    }

    /**
     * Returns an empty map when every check passes. With onlyTouched false, all fields are
     * checked. With it true, blank fields are skipped and the name is never checked.
     */
    private fun validateFields(form: RegisterFormState, onlyTouched: Boolean = false): Map<String, String> {
        val errors = mutableMapOf<String, String>()
        if (!onlyTouched && form.name.isBlank()) errors["name"] = "Bitte geben Sie Ihren Namen ein."
        if (!onlyTouched || form.email.isNotBlank()) {
            if (!isValidEmail(form.email)) errors["email"] = "Bitte geben Sie eine gültige E-Mail-Adresse ein."
        }
        if (!onlyTouched || form.birthDate.isNotBlank()) {
            if (!isValidIsoDate(form.birthDate)) errors["birthDate"] = "Bitte verwenden Sie das Format JJJJ-MM-TT."
        }
        if (!onlyTouched || form.password.isNotBlank()) {
            // Length counts characters, so a 7-character password fails and an 8-character one
            // passes.
            if (form.password.length < 8) errors["password"] = "Das Passwort muss mindestens 8 Zeichen lang sein."
        }
        // The mismatch check also runs in live mode, once the repeat field has text.
        if (form.passwordRepeat.isNotBlank() && form.password != form.passwordRepeat) {
            errors["passwordRepeat"] = "Die Passwörter stimmen nicht überein."
        }
        // This check and the mismatch check above cannot both apply, because that one needs a
        // non-blank repeat field, so at most one passwordRepeat message is set.
        if (!onlyTouched && form.passwordRepeat.isBlank()) {
            errors["passwordRepeat"] = "Bitte wiederholen Sie das Passwort."
        }
        return errors
    }
}

/**
 * Holds the raw text as typed. Trimming happens only when submit builds the request, and
 * showBirthday becomes birthdayPublic there.
 */
data class RegisterFormState(
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val birthDate: String = "",
    val password: String = "",
    val passwordRepeat: String = "",
    val showBirthday: Boolean = false,
)

/** message holds the error line, successMessage the confirmation. */
data class RegisterUiState(
    val form: RegisterFormState = RegisterFormState(),
    val fieldErrors: Map<String, String> = emptyMap(),
    val message: String? = null,
    val successMessage: String? = null,
    val isLoading: Boolean = false,
)
