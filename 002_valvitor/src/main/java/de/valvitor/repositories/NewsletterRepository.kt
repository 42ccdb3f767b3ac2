package de.valvitor.repositories

import de.valvitor.data.ApiService
import de.valvitor.data.AuthMessageResponse
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NewsletterRepository @Inject constructor(
    private val api: ApiService,
) {
    /** Confirms a subscription with the token from the confirmation link. */
    suspend fun confirm(token: String): Result<AuthMessageResponse> = runCatching {
        val response = api.confirmNewsletter(token)
        if (!response.isSuccessful) error("Der Bestätigungslink ist ungültig oder abgelaufen.")
        response.body() ?: error("Leere Antwort")
    }
}
