/*
 * Loads the newsletter groups once and drives one form for signing up to, or off from, a single
 * group. The screen passes each edit to update. subscribe and unsubscribe both go through submit,
 * which checks the form and then runs the repository call in a coroutine. Field errors appear only
 * after a submit fails its check, and each later edit recomputes them. A successful call resets
 * the form and shows the server's message or a fallback text.
 */
package de.valvitor.ui.screens.newsletter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.AuthMessageResponse
import de.valvitor.data.NewsletterGroupDto
import de.valvitor.data.NewsletterSubscribeRequest
import de.valvitor.data.NewsletterUnsubscribeRequest
import de.valvitor.repositories.NewsletterRepository
import de.valvitor.ui.components.isValidEmail
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

data class NewsletterFormState(
    val selectedGroupId: String? = null,
    val email: String = "",
    val name: String = "",
)

data class NewsletterUiState(
    val loading: Boolean = true,
    val groups: List<NewsletterGroupDto> = emptyList(),
    val form: NewsletterFormState = NewsletterFormState(),
    val fieldErrors: Map<String, String> = emptyMap(),
    val error: String? = null,
    val message: String? = null,
    val submitting: Boolean = false,
)

/** The sign-up and sign-off forms: one group and an address; a name only when signing up. */
@HiltViewModel
class NewsletterViewModel @Inject constructor(
    private val repository: NewsletterRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(NewsletterUiState())
    val state: StateFlow<NewsletterUiState> = _state

    init {
        viewModelScope.launch {
            // The groups are fetched only here, at creation, and nothing reloads them; a failure
            // leaves an empty list and shows the exception's message.
            repository.groups()
                .onSuccess { _state.value = _state.value.copy(loading = false, groups = it) }
                .onFailure { _state.value = _state.value.copy(loading = false, error = it.message) }
        }
    }

    fun update(form: NewsletterFormState) {
        // Once a submit has marked fields, each edit checks them again, so a mended field loses its error.
        val current = _state.value
        // Every edit clears the success message but leaves error as it was.
        _state.value = current.copy(form = form, fieldErrors = if (current.fieldErrors.isEmpty()) emptyMap() else validate(form), message = null)
    }

    /**
     * The email is trimmed, and a blank name is sent as null. The name itself is never validated.
     */
    fun subscribe() = submit { form ->
        repository.subscribe(NewsletterSubscribeRequest(form.email.trim(), form.name.trim().ifBlank { null }, form.selectedGroupId))
    }

    fun unsubscribe() = submit { form ->
        repository.unsubscribe(NewsletterUnsubscribeRequest(form.email.trim(), form.selectedGroupId))
    }

    /**
     * The form is read before launching, so edits made while the call runs are not sent. A success
     * then overwrites them with an empty form.
     */
    private fun submit(call: suspend (NewsletterFormState) -> Result<AuthMessageResponse>) {
        val form = _state.value.form
        val errors = validate(form)
        if (errors.isNotEmpty()) {
            // A failed check clears error and message, so only the field markers show.
            _state.value = _state.value.copy(fieldErrors = errors, error = null, message = null)
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(submitting = true, error = null, message = null)
            // A success keeps the groups and empties the form.
            call(form)
                .onSuccess { _state.value = _state.value.copy(submitting = false, form = NewsletterFormState(), message = it.message ?: "Ihre Anfrage wurde verarbeitet.") }
                .onFailure { _state.value = _state.value.copy(submitting = false, error = it.message ?: "Die Anfrage ist fehlgeschlagen.") }
        }
    }

    private fun validate(form: NewsletterFormState): Map<String, String> = buildMap {
        // Both submit paths use the same two rules: a group must be chosen and the trimmed address
        // must be valid.
        if (form.selectedGroupId == null) put("selectedGroupId", "Bitte wählen Sie einen Newsletter aus.")
        if (!form.email.trim().isValidEmail()) put("email", "Bitte geben Sie eine gültige E-Mail-Adresse ein.")
    }
}
