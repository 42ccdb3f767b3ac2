package de.valvitor.repositories

import de.valvitor.data.ApiService
import de.valvitor.data.AuthMessageResponse
import de.valvitor.data.ContactFormRequest
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ContactRepository @Inject constructor(
    private val api: ApiService,
) {
    /** Sends the contact form; the server stores it as a contact request for the CMS. */
    suspend fun send(request: ContactFormRequest): Result<AuthMessageResponse> = runCatching {
        val response = api.sendContact(request)
        if (!response.isSuccessful) error("Die Nachricht konnte nicht gesendet werden.")
        response.body() ?: error("Leere Antwort")
    }
}
