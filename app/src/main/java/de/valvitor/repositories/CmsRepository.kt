/*
 * Turns each CMS ApiService call into a Kotlin Result through the private call helper. A thrown
 * exception or an error status becomes a failure, and a successful answer yields its parsed body.
 * Calls reach the server through the shared OkHttp client, so the bearer token and the single
 * refresh-and-retry on a 401 happen before call sees the status. The contact-request and
 * championship reads map the wrapper to its inner list, while the others hand back the wrapper.
 * MeisterschaftResult, the record of the championship calls, is defined here and used by the data
 * package too.
 */
package de.valvitor.repositories

import de.valvitor.data.ApiService
import de.valvitor.data.AuthMessageResponse
import de.valvitor.data.CmsUsersResponse
import de.valvitor.data.ConfigResponse
import de.valvitor.data.ContactReplyRequest
import de.valvitor.data.ContactRequestDto
import de.valvitor.data.NewsResponse
import de.valvitor.data.NewsSaveRequest
import de.valvitor.data.NewsletterCreateRequest
import de.valvitor.data.NewsletterGroupsResponse
import de.valvitor.data.NewsletterListResponse
import de.valvitor.data.PasswordResetDiagnosticsResponse
import de.valvitor.data.UserActiveRequest
import de.valvitor.data.UserRolesRequest
import de.valvitor.data.VereinsmeisterschaftenResponse
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Response

/**
 * One place of a club championship. rank is the place as text ("1", "2", ...); a result with a
 * note and a blank category is the remark of its year. Images are file names under /api/personen.
 */
data class MeisterschaftResult(
    val year: String = "",
    val category: String = "",
    val rank: String = "",
    val playerOne: String = "",
    val playerTwo: String = "",
    val note: String = "",
    val imageOne: String = "",
    val imageTwo: String = "",
)

/**
 * The CMS calls. An error status fails with "HTTP <code>", which ErrorMapper maps.
 */
@Singleton
class CmsRepository @Inject constructor(
    private val api: ApiService,
) {
    /**
     * Reads the public api/config, not a CMS path.
     */
    suspend fun config(): Result<ConfigResponse> = call { api.config() }

    /**
     * Sends the whole config, and the answer is the config again rather than a message.
     */
    suspend fun saveConfig(config: ConfigResponse): Result<ConfigResponse> = call { api.saveConfig(config) }

    suspend fun users(): Result<CmsUsersResponse> = call { api.cmsUsers() }

    suspend fun updateUserRoles(id: String, roles: List<String>): Result<AuthMessageResponse> =
        call { api.updateUserRoles(id, UserRolesRequest(roles)) }

    suspend fun updateUserActive(id: String, active: Boolean): Result<AuthMessageResponse> =
        call { api.updateUserActive(id, UserActiveRequest(active)) }

    suspend fun resendInvite(id: String): Result<AuthMessageResponse> = call { api.resendInvite(id) }

    /**
     * A failure passes through map unchanged; a success yields just the list.
     */
    suspend fun contactRequests(): Result<List<ContactRequestDto>> = call { api.contactRequests() }.map { it.requests }

    suspend fun replyToContactRequest(id: String, message: String): Result<AuthMessageResponse> =
        call { api.replyToContactRequest(id, ContactReplyRequest(message)) }

    suspend fun toggleContactRequestStatus(id: String): Result<AuthMessageResponse> =
        call { api.toggleContactRequestStatus(id) }

    suspend fun newsletters(): Result<NewsletterListResponse> = call { api.newsletters() }

    suspend fun createNewsletter(request: NewsletterCreateRequest): Result<AuthMessageResponse> =
        call { api.createNewsletter(request) }

    suspend fun updateNewsletter(id: String, patch: Map<String, Any?>): Result<AuthMessageResponse> =
        call { api.updateNewsletter(id, patch) }

    suspend fun sendNewsletter(id: String): Result<AuthMessageResponse> = call { api.sendNewsletter(id) }

    suspend fun deleteNewsletter(id: String): Result<AuthMessageResponse> = call { api.deleteNewsletter(id) }

    suspend fun newsletterGroups(): Result<NewsletterGroupsResponse> = call { api.newsletterGroups() }

    suspend fun createNewsletterGroup(payload: Map<String, Any?>): Result<AuthMessageResponse> =
        call { api.createNewsletterGroup(payload) }

    suspend fun updateNewsletterGroup(id: String, patch: Map<String, Any?>): Result<AuthMessageResponse> =
        call { api.updateNewsletterGroup(id, patch) }

    suspend fun deleteNewsletterGroup(id: String): Result<AuthMessageResponse> = call { api.deleteNewsletterGroup(id) }

    suspend fun news(): Result<NewsResponse> = call { api.cmsNews() }

    /** A request without id creates the item. */
    suspend fun saveNews(request: NewsSaveRequest): Result<AuthMessageResponse> = call { api.saveNews(request) }

    suspend fun deleteNews(id: Int): Result<AuthMessageResponse> = call { api.deleteNews(id) }

    /** A null email lists the attempts of every address. */
    suspend fun passwordResetDiagnostics(email: String? = null, failedOnly: Boolean): Result<PasswordResetDiagnosticsResponse> =
        call { api.passwordResetDiagnostics(email, failedOnly) }

    suspend fun vereinsmeisterschaften(): Result<List<MeisterschaftResult>> =
        call { api.vereinsmeisterschaften() }.map { it.results }

    /** Replaces the whole list on the server. */
    suspend fun saveVereinsmeisterschaften(results: List<MeisterschaftResult>): Result<AuthMessageResponse> =
        call { api.saveVereinsmeisterschaften(VereinsmeisterschaftenResponse(results)) }

    /**
     * Runs the request inside runCatching, so a network or parse exception it throws also ends as
     * a failure instead of reaching the caller.
     */
    private suspend fun <T> call(request: suspend () -> Response<T>): Result<T> = runCatching {
        val response = request()
        // The status is checked before the body is read, so an error answer is never parsed. A 401
        // gets here only after the interceptor's refresh or retry did not help.
        if (!response.isSuccessful) error("HTTP ${response.code()}")
        // A success without a body, such as a 204, still fails with the message Leere Antwort,
        // because Retrofit gives a null body then.
        response.body() ?: error("Leere Antwort")
    }
}
