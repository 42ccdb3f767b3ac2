/*
 * Wraps the public newsletter endpoints in suspend calls that return a Result, checking the status
 * first and the body second, with specific messages for some status codes and a more lenient
 * groups call.
 */
package de.valvitor.repositories

import de.valvitor.data.ApiService
import de.valvitor.data.AuthMessageResponse
import de.valvitor.data.NewsletterGroupDto
import de.valvitor.data.NewsletterSubscribeRequest
import de.valvitor.data.NewsletterUnsubscribeRequest
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NewsletterRepository @Inject constructor(
    private val api: ApiService,
) {
    /** Confirms a subscription with the token from the confirmation link. */
    suspend fun confirm(token: String): Result<AuthMessageResponse> = runCatching {
        val response = api.confirmNewsletter(token)
        // Any non-2xx status, even a server error, is reported as an invalid or expired link.
        if (!response.isSuccessful) error("Der Bestätigungslink ist ungültig oder abgelaufen.")
        response.body() ?: error("Leere Antwort")
    }

    suspend fun groups(): Result<List<NewsletterGroupDto>> = runCatching {
        val response = api.newsletterPublicGroups()
        if (!response.isSuccessful) error("Die Newsletter konnten nicht geladen werden.")
        // Unlike the other calls, a missing body gives an empty list instead of a failure.
        response.body()?.groups ?: emptyList()
    }

    suspend fun subscribe(request: NewsletterSubscribeRequest): Result<AuthMessageResponse> = runCatching {
        val response = api.subscribeNewsletter(request)
        // This check must come before isSuccessful, because 409 is also unsuccessful and would
        // otherwise get the generic message. The 404 check in unsubscribe works the same way.
        if (response.code() == 409) error("Diese E-Mail-Adresse ist für diesen Newsletter bereits angemeldet.")
        if (!response.isSuccessful) error("Anmeldung zum Newsletter fehlgeschlagen.")
        response.body() ?: error("Leere Antwort")
    }

    suspend fun unsubscribe(request: NewsletterUnsubscribeRequest): Result<AuthMessageResponse> = runCatching {
        val response = api.unsubscribeNewsletter(request)
        if (response.code() == 404) error("Für diese E-Mail-Adresse gibt es keine Anmeldung zu diesem Newsletter.")
        if (!response.isSuccessful) error("Abmeldung vom Newsletter fehlgeschlagen.")
        response.body() ?: error("Leere Antwort")
    }
}
