/*
 * Holds the contact form and all its feedback in one StateFlow that ContactScreen reads. Fields
 * are first checked when send runs, and from then on update checks them again on each edit. A
 * valid form is trimmed and handed to ContactRepository in a coroutine. Success replaces the whole
 * state with a fresh one carrying a thank-you; failure keeps the entries and shows the error.
 */
package de.valvitor.ui.screens.contact

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.ContactFormRequest
import de.valvitor.repositories.ContactRepository
import de.valvitor.ui.components.isValidEmail
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Holds the raw entries as typed; trimming happens only in send and in the email check.
 */
data class ContactFormState(
    val name: String = "",
    val email: String = "",
    val subject: String = "",
    val message: String = "",
)

/**
 * An empty fieldErrors map turns off the checks on each edit. It is empty before the first failed
 * submit, after every field has been fixed, and after a successful send.
 */
data class ContactUiState(
    val form: ContactFormState = ContactFormState(),
    val fieldErrors: Map<String, String> = emptyMap(),
    val sending: Boolean = false,
    val error: String? = null,
    val message: String? = null,
)

@HiltViewModel
class ContactViewModel @Inject constructor(
    private val repository: ContactRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(ContactUiState())
    val state: StateFlow<ContactUiState> = _state

    fun update(form: ContactFormState) {
        // Once a submit has marked fields, each edit checks them again, so a mended field loses its error.
        val current = _state.value
        // For example, after a failed send with a blank name, typing "A" gives a map without
        // "name". Once all three fields pass, the map is empty, and edits go unchecked until the
        // next send.
        val errors = if (current.fieldErrors.isEmpty()) emptyMap() else validate(form)
        // Because errors is empty here in that case, the first edit after a failed server request
        // also clears that request's error.
        _state.value = current.copy(form = form, fieldErrors = errors, error = current.error.takeIf { errors.isNotEmpty() }, message = null)
    }

    fun send() {
        val form = _state.value.form
        // Name and message are checked with isBlank, so an entry of only spaces counts as missing.
        val errors = validate(form)
        if (errors.isNotEmpty()) {
            _state.value = _state.value.copy(fieldErrors = errors, error = "Bitte prüfen Sie die markierten Felder.", message = null)
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(sending = true, error = null, message = null)
            // The request uses the form read before the launch, so edits made while sending are
            // not included. A blank subject is sent as null.
            repository.send(ContactFormRequest(form.name.trim(), form.email.trim(), form.subject.trim().ifBlank { null }, form.message.trim()))
                // A sent message empties the form.
                .onSuccess { _state.value = ContactUiState(message = it.message ?: "Vielen Dank für Ihre Nachricht!") }
                .onFailure { _state.value = _state.value.copy(sending = false, error = it.message ?: "Die Nachricht konnte nicht gesendet werden.") }
        }
    }

    private fun validate(form: ContactFormState): Map<String, String> = buildMap {
        if (form.name.isBlank()) put("name", "Bitte geben Sie Ihren Namen ein.")
        // The email is trimmed before the check, which matches the trimmed value that is sent.
        if (!form.email.trim().isValidEmail()) put("email", "Bitte geben Sie eine gültige E-Mail-Adresse ein.")
        if (form.message.isBlank()) put("message", "Bitte geben Sie eine Nachricht ein.")
    }
}
