/*
 * Drives the CMS admin screen by holding one immutable CmsUiState snapshot and publishing it
 * through a StateFlow. The initial load fetches eight datasets from CmsRepository at the same time
 * and merges them into a fresh snapshot. Each user action launches a coroutine that sets a busy
 * flag, clears old messages, calls one repository method returning a Kotlin Result, and then
 * writes a success or error message. After a success, most actions re-fetch only the list they
 * changed. Every write goes through copy on _state.value, so fields a step does not name keep
 * their current values, and overlapping coroutines simply overwrite each other in completion
 * order.
 */
package de.valvitor.ui.screens.cms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.ConfigResponse
import de.valvitor.data.NewsSaveRequest
import de.valvitor.data.NewsletterCreateRequest
import de.valvitor.repositories.CmsRepository
import de.valvitor.repositories.MeisterschaftResult
import de.valvitor.ui.util.ErrorMapper
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Hilt supplies the repository, so the ViewModel is obtained through Hilt's ViewModel factory
 * rather than constructed by hand.
 */
@HiltViewModel
class CmsViewModel @Inject constructor(
    internal val repository: CmsRepository,
) : ViewModel() {
    /**
     * Mutable backing state. Each step replaces the whole CmsUiState in one assignment, so
     * collectors never see a half-updated snapshot.
     */
    internal val _state = MutableStateFlow(CmsUiState())
    /**
     * Read-only view of the backing state for the UI; it emits each snapshot assigned to _state.
     */
    val state: StateFlow<CmsUiState> = _state

    init {
        // Starts the full load as soon as the ViewModel is created, so the screen does not need to
        // call load first; calling load later reloads everything.
        load()
    }

    /**
     * Full refresh: it fetches all sections concurrently, collects every failure into one error
     * text, and builds a brand-new state from the results.
     */
    fun load() {
        viewModelScope.launch {
            // Uses copy so the previously loaded lists stay visible while loading is true; they
            // are only replaced by the final assignment below.
            _state.value = _state.value.copy(loading = true, error = null)
            // Each async starts immediately in viewModelScope, so all eight repository calls run
            // concurrently. Each yields a Result whose failure is read out further down.
            val configDeferred = async { repository.config() }
            val usersDeferred = async { repository.users() }
            val requestsDeferred = async { repository.contactRequests() }
            val newslettersDeferred = async { repository.newsletters() }
            val groupsDeferred = async { repository.newsletterGroups() }
            val newsDeferred = async { repository.news() }
            // The initial diagnostics fetch passes no email and failedOnly = false, so it asks for
            // the unfiltered attempt list.
            val diagDeferred = async { repository.passwordResetDiagnostics(failedOnly = false) }
            val meisterschaftenDeferred = async { repository.vereinsmeisterschaften() }

            // The awaits run in a fixed order, but the calls are already running, so the total
            // wait is roughly that of the slowest call, not the sum.
            val configResult = configDeferred.await()
            val usersResult = usersDeferred.await()
            val requestsResult = requestsDeferred.await()
            val newslettersResult = newslettersDeferred.await()
            val groupsResult = groupsDeferred.await()
            val newsResult = newsDeferred.await()
            val diagResult = diagDeferred.await()
            val meisterschaftenResult = meisterschaftenDeferred.await()

            // mapError receives null for each successful Result. Every entry for which it returns
            // null is dropped by listOfNotNull, so the list holds one text per failed section that
            // mapError could describe.
            val errors = listOfNotNull(
                ErrorMapper.mapError(configResult.exceptionOrNull()),
                ErrorMapper.mapError(usersResult.exceptionOrNull()),
                ErrorMapper.mapError(requestsResult.exceptionOrNull()),
                ErrorMapper.mapError(newslettersResult.exceptionOrNull()),
                ErrorMapper.mapError(groupsResult.exceptionOrNull()),
                ErrorMapper.mapError(newsResult.exceptionOrNull()),
                ErrorMapper.mapError(diagResult.exceptionOrNull()),
                ErrorMapper.mapError(meisterschaftenResult.exceptionOrNull()),
            )

            // Inactive users first, then active users sorted
            val users = (usersResult.getOrNull()?.users ?: emptyList())
                .let { list ->
                    val inactive = list.filter { !it.active }
                    // sortedBy is stable, and inactive users keep the repository's order. Example:
                    // [Berta active, Xaver inactive, Anna active] becomes [Xaver, Anna, Berta].
                    val active = list.filter { it.active }.sortedBy { it.name }
                    inactive + active
                }

            // Builds a new CmsUiState instead of using copy, so any field not listed here, such as
            // saving or successMessage, falls back to its constructor default. A failed section
            // becomes an empty list, or null for config, rather than keeping stale data. The error
            // text joins the failures with "; ", so two failures give "A; B" and none give null.
            // Retention falls back to 72 hours and the searched email to "". The failedOnly flag
            // is carried over from the current state rather than taken from this fetch.
            _state.value = CmsUiState(
                loading = false,
                error = errors.joinToString("; ").takeIf { errors.isNotEmpty() },
                config = configResult.getOrNull(),
                users = users,
                contactRequests = requestsResult.getOrNull() ?: emptyList(),
                newsletters = newslettersResult.getOrNull()?.newsletters ?: emptyList(),
                newsletterGroups = groupsResult.getOrNull()?.groups ?: emptyList(),
                passwordResetAttempts = diagResult.getOrNull()?.attempts ?: emptyList(),
                passwordResetMatchingUsers = diagResult.getOrNull()?.matchingUsers ?: emptyList(),
                passwordResetRetentionHours = diagResult.getOrNull()?.retentionHours ?: 72,
                passwordResetSearchedEmail = diagResult.getOrNull()?.searchedEmail ?: "",
                passwordResetFailedOnly = _state.value.passwordResetFailedOnly,
                news = newsResult.getOrNull()?.news ?: emptyList(),
                vereinsmeisterschaften = meisterschaftenResult.getOrNull() ?: emptyList(),
            )
        }
    }

    /**
     * Re-runs the password-reset diagnostics with a filter, updating only the diagnostics fields
     * and the shared loading and error flags.
     */
    fun loadPasswordResetDiagnostics(email: String, failedOnly: Boolean) {
        viewModelScope.launch {
            // Stores the trimmed email and the flag before the request, so the UI shows the active
            // search while loading is true.
            _state.value = _state.value.copy(
                loading = true,
                error = null,
                passwordResetSearchedEmail = email.trim(),
                passwordResetFailedOnly = failedOnly,
            )
            val result = repository.passwordResetDiagnostics(email.trim().ifBlank { null }, failedOnly)
            // On success, searchedEmail is replaced by the value the server echoes back, or "" if
            // the server returns none.
            result.onSuccess {
                _state.value = _state.value.copy(
                    loading = false,
                    passwordResetAttempts = it.attempts,
                    passwordResetMatchingUsers = it.matchingUsers,
                    passwordResetRetentionHours = it.retentionHours,
                    passwordResetSearchedEmail = it.searchedEmail ?: "",
                )
            }
            // On failure, both result lists are cleared so no results from an earlier search
            // remain. Retention hours and the searched email are left as they were.
            result.onFailure {
                _state.value = _state.value.copy(
                    loading = false,
                    error = ErrorMapper.mapError(it) ?: "Passwort-Reset-Diagnose konnte nicht geladen werden.",
                    passwordResetAttempts = emptyList(),
                    passwordResetMatchingUsers = emptyList(),
                )
            }
        }
    }

    /**
     * Saves the championship results. On success it keeps the list that was passed in as the local
     * copy instead of fetching it again.
     */
    fun saveVereinsmeisterschaften(results: List<MeisterschaftResult>) {
        viewModelScope.launch {
            // Clearing error and successMessage first keeps a message from an earlier action from
            // showing next to this one.
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            repository.saveVereinsmeisterschaften(results)
                .onSuccess {
                    // The server's message is preferred; the German text is only used when the
                    // response has no message.
                    _state.value = _state.value.copy(
                        saving = false,
                        successMessage = it.message ?: "Vereinsmeisterschaften gespeichert.",
                        vereinsmeisterschaften = results,
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        saving = false,
                        error = ErrorMapper.mapError(it) ?: "Vereinsmeisterschaften konnten nicht gespeichert werden.",
                    )
                }
        }
    }

    /**
     * Saves the site configuration and, on success, takes the configuration returned by the
     * repository as the new state instead of the one that was sent.
     */
    fun saveConfig(config: ConfigResponse) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            repository.saveConfig(config)
                .onSuccess {
                    _state.value = _state.value.copy(
                        saving = false,
                        successMessage = "Inhalt gespeichert.",
                        config = it,
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        saving = false,
                        error = ErrorMapper.mapError(it) ?: "Inhalt konnte nicht gespeichert werden.",
                    )
                }
        }
    }

    /**
     * Creates or updates one news item and then reloads the whole news list.
     */
    fun saveNews(request: NewsSaveRequest) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            repository.saveNews(request)
                .onSuccess {
                    // The reload happens only after the save succeeds. If the reload itself fails,
                    // news becomes an empty list even though the save went through.
                    val newsResult = repository.news().getOrNull()
                    _state.value = _state.value.copy(
                        saving = false,
                        successMessage = it.message ?: "Nachricht gespeichert.",
                        news = newsResult?.news ?: emptyList(),
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        saving = false,
                        error = ErrorMapper.mapError(it) ?: "News konnten nicht gespeichert werden.",
                    )
                }
        }
    }

    /**
     * Changes the public flag for several news items, one save request per id, sent one after
     * another.
     */
    fun bulkSetPublic(ids: List<Int>, makePublic: Boolean) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            var failure: Throwable? = null
            // Runs sequentially and does not stop on a failure. Only the last failure is kept, so
            // with three ids where the first and third fail, the error shows the third one.
            ids.forEach { id ->
                val item = _state.value.news.find { it.id == id }
                if (item != null) {
                    // Copies every other field from the loaded item so that only isPublic changes;
                    // the values come from the local list, not from a fresh server read.
                    repository.saveNews(
                        NewsSaveRequest(
                            id = item.id,
                            title = item.title,
                            content = item.content,
                            isPublic = makePublic,
                            isHidden = item.isHidden,
                            expiresAt = item.expiresAt,
                        )
                    ).onFailure { failure = it }
                }
            }
            // Reloads the news list once after all saves, whether or not any of them failed.
            val newsResult = repository.news().getOrNull()
            // Exactly one of error or successMessage is set. Example: if the second of three saves
            // fails, error holds its mapped text, successMessage is null, and news still shows the
            // reloaded list.
            _state.value = _state.value.copy(
                saving = false,
                error = failure?.let { ErrorMapper.mapError(it) ?: "News konnten nicht gespeichert werden." },
                successMessage = "Bulk-Update abgeschlossen.".takeIf { failure == null },
                news = newsResult?.news ?: emptyList(),
            )
        }
    }

    /**
     * Same sequence as bulkSetPublic, but only isHidden is changed and isPublic is copied from the
     * loaded item.
     */
    fun bulkSetHidden(ids: List<Int>, makeHidden: Boolean) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            var failure: Throwable? = null
            // Requests run one at a time, a failure does not stop the loop, and ids missing from
            // the loaded list are skipped.
            ids.forEach { id ->
                val item = _state.value.news.find { it.id == id }
                if (item != null) {
                    repository.saveNews(
                        NewsSaveRequest(
                            id = item.id,
                            title = item.title,
                            content = item.content,
                            isPublic = item.isPublic,
                            isHidden = makeHidden,
                            expiresAt = item.expiresAt,
                        )
                    ).onFailure { failure = it }
                }
            }
            val newsResult = repository.news().getOrNull()
            _state.value = _state.value.copy(
                saving = false,
                error = failure?.let { ErrorMapper.mapError(it) ?: "News konnten nicht gespeichert werden." },
                successMessage = "Bulk-Update abgeschlossen.".takeIf { failure == null },
                news = newsResult?.news ?: emptyList(),
            )
        }
    }

    /**
     * Deletes each id in turn without checking it against the loaded list, so unknown ids still
     * produce a request.
     */
    fun bulkDelete(ids: List<Int>) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            var failure: Throwable? = null
            // With an empty id list, no delete is sent; the method only reloads the news and
            // reports success.
            ids.forEach { id ->
                repository.deleteNews(id).onFailure { failure = it }
            }
            // One reload after all deletes; a failed delete is reported instead of the success.
            val newsResult = repository.news().getOrNull()
            _state.value = _state.value.copy(
                saving = false,
                error = failure?.let { ErrorMapper.mapError(it) ?: "News konnten nicht gelöscht werden." },
                successMessage = "Bulk-Löschung abgeschlossen.".takeIf { failure == null },
                news = newsResult?.news ?: emptyList(),
            )
        }
    }

    /**
     * Deletes one news item and reloads the list only if the delete succeeded. On failure, the
     * current list stays unchanged.
     */
    fun deleteNews(id: Int) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            repository.deleteNews(id)
                .onSuccess {
                    val newsResult = repository.news().getOrNull()
                    _state.value = _state.value.copy(
                        saving = false,
                        successMessage = it.message ?: "Nachricht gelöscht.",
                        news = newsResult?.news ?: emptyList(),
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        saving = false,
                        error = ErrorMapper.mapError(it) ?: "News konnten nicht gelöscht werden.",
                    )
                }
        }
    }

    /**
     * Creates a newsletter and, on success, reloads the newsletter list so the new entry appears
     * in the order the server returns.
     */
    fun saveNewsletter(request: NewsletterCreateRequest) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            repository.createNewsletter(request)
                .onSuccess {
                    val listResult = repository.newsletters().getOrNull()
                    _state.value = _state.value.copy(
                        saving = false,
                        successMessage = it.message ?: "Newsletter gespeichert",
                        newsletters = listResult?.newsletters ?: emptyList(),
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        saving = false,
                        error = ErrorMapper.mapError(it) ?: "Newsletter konnte nicht gespeichert werden.",
                    )
                }
        }
    }

    /**
     * The patch map is passed to the repository unchanged, so only the keys it contains are sent
     * as changes.
     */
    fun updateNewsletter(id: String, patch: Map<String, Any?>) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            repository.updateNewsletter(id, patch)
                .onSuccess {
                    val listResult = repository.newsletters().getOrNull()
                    _state.value = _state.value.copy(
                        saving = false,
                        successMessage = it.message ?: "Newsletter aktualisiert",
                        newsletters = listResult?.newsletters ?: emptyList(),
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        saving = false,
                        error = ErrorMapper.mapError(it) ?: "Newsletter konnte nicht aktualisiert werden.",
                    )
                }
        }
    }

    /**
     * Sends a newsletter and then reloads the list, which lets any send-related fields from the
     * server show up.
     */
    fun sendNewsletter(id: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            repository.sendNewsletter(id)
                .onSuccess {
                    val listResult = repository.newsletters().getOrNull()
                    _state.value = _state.value.copy(
                        saving = false,
                        successMessage = it.message ?: "Newsletter versendet",
                        newsletters = listResult?.newsletters ?: emptyList(),
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        saving = false,
                        error = ErrorMapper.mapError(it) ?: "Newsletter konnte nicht versendet werden.",
                    )
                }
        }
    }

    /**
     * Deletes a newsletter and reloads the list after success. On failure, the list is left as it
     * was.
     */
    fun deleteNewsletter(id: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            repository.deleteNewsletter(id)
                .onSuccess {
                    val listResult = repository.newsletters().getOrNull()
                    _state.value = _state.value.copy(
                        saving = false,
                        successMessage = it.message ?: "Newsletter gelöscht",
                        newsletters = listResult?.newsletters ?: emptyList(),
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        saving = false,
                        error = ErrorMapper.mapError(it) ?: "Newsletter konnte nicht gelöscht werden.",
                    )
                }
        }
    }

    /**
     * Creates a newsletter group from a free-form payload and refreshes only the groups list, not
     * the newsletters.
     */
    fun createNewsletterGroup(payload: Map<String, Any?>) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            repository.createNewsletterGroup(payload)
                .onSuccess {
                    val groupsResult = repository.newsletterGroups().getOrNull()
                    _state.value = _state.value.copy(
                        saving = false,
                        successMessage = it.message ?: "Gruppe erstellt",
                        newsletterGroups = groupsResult?.groups ?: emptyList(),
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        saving = false,
                        error = ErrorMapper.mapError(it) ?: "Gruppe konnte nicht erstellt werden.",
                    )
                }
        }
    }

    /**
     * Applies a partial update to a group and refreshes the groups list on success.
     */
    fun updateNewsletterGroup(id: String, patch: Map<String, Any?>) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            repository.updateNewsletterGroup(id, patch)
                .onSuccess {
                    val groupsResult = repository.newsletterGroups().getOrNull()
                    _state.value = _state.value.copy(
                        saving = false,
                        successMessage = it.message ?: "Gruppe aktualisiert",
                        newsletterGroups = groupsResult?.groups ?: emptyList(),
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        saving = false,
                        error = ErrorMapper.mapError(it) ?: "Gruppe konnte nicht aktualisiert werden.",
                    )
                }
        }
    }

    /**
     * Deletes a group and refreshes the groups list on success. On failure, only the error is set.
     */
    fun deleteNewsletterGroup(id: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            repository.deleteNewsletterGroup(id)
                .onSuccess {
                    val groupsResult = repository.newsletterGroups().getOrNull()
                    _state.value = _state.value.copy(
                        saving = false,
                        successMessage = it.message ?: "Gruppe gelöscht",
                        newsletterGroups = groupsResult?.groups ?: emptyList(),
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        saving = false,
                        error = ErrorMapper.mapError(it) ?: "Gruppe konnte nicht gelöscht werden.",
                    )
                }
        }
    }

    /**
     * Replaces the user's role list and reloads the users afterwards.
     */
    fun updateUserRoles(id: String, roles: List<String>) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            repository.updateUserRoles(id, roles)
                .onSuccess {
                    val usersResult = repository.users().getOrNull()
                    _state.value = _state.value.copy(
                        saving = false,
                        successMessage = it.message ?: "Rollen aktualisiert.",
                        users = usersResult?.users ?: emptyList(),
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        saving = false,
                        error = ErrorMapper.mapError(it) ?: "Rollen konnten nicht aktualisiert werden.",
                    )
                }
        }
    }

    /**
     * Activates or deactivates a user, then reloads the users in repository order, as
     * updateUserRoles does.
     */
    fun setUserActive(id: String, active: Boolean) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            repository.updateUserActive(id, active)
                .onSuccess {
                    val usersResult = repository.users().getOrNull()
                    _state.value = _state.value.copy(
                        saving = false,
                        successMessage = it.message ?: if (active) "Benutzer aktiviert." else "Benutzer deaktiviert.",
                        users = usersResult?.users ?: emptyList(),
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        saving = false,
                        error = ErrorMapper.mapError(it) ?: "Benutzerstatus konnte nicht geändert werden.",
                    )
                }
        }
    }

    /**
     * Only sends the invite again and changes no list, so no reload follows the success.
     */
    fun resendInvite(id: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            repository.resendInvite(id)
                .onSuccess {
                    _state.value = _state.value.copy(
                        saving = false,
                        successMessage = it.message ?: "Einladung erneut gesendet.",
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        saving = false,
                        error = ErrorMapper.mapError(it) ?: "Einladung konnte nicht gesendet werden.",
                    )
                }
        }
    }

    /**
     * Sends a reply and reloads the contact requests so their updated state is shown.
     */
    fun replyToContactRequest(id: String, message: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            repository.replyToContactRequest(id, message)
                .onSuccess {
                    val requestsResult = repository.contactRequests().getOrNull()
                    _state.value = _state.value.copy(
                        saving = false,
                        successMessage = it.message ?: "Antwort gesendet.",
                        contactRequests = requestsResult ?: emptyList(),
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        saving = false,
                        error = ErrorMapper.mapError(it) ?: "Antwort konnte nicht gesendet werden.",
                    )
                }
        }
    }

    /**
     * Asks the server to toggle the status. The new value comes from the reload that follows, not
     * from local state.
     */
    fun toggleContactRequestStatus(id: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(saving = true, error = null, successMessage = null)
            repository.toggleContactRequestStatus(id)
                .onSuccess {
                    val requestsResult = repository.contactRequests().getOrNull()
                    _state.value = _state.value.copy(
                        saving = false,
                        successMessage = it.message ?: "Status aktualisiert.",
                        contactRequests = requestsResult ?: emptyList(),
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        saving = false,
                        error = ErrorMapper.mapError(it) ?: "Status konnte nicht geändert werden.",
                    )
                }
        }
    }
}
