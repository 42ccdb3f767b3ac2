/*
 * Wraps each member-area endpoint of ApiService in a suspend call that returns a Result instead of
 * throwing. Every method takes the same steps: it calls the endpoint, turns a non-2xx status into
 * a failure with a German message for the UI, and then turns a missing body into a failure with
 * "Leere Antwort". runCatching also catches exceptions thrown by the call itself, such as network
 * errors, so callers receive them as Result.failure. The methods share no state and need no call
 * order.
 */
package de.valvitor.repositories

import de.valvitor.data.ApiService
import de.valvitor.data.AuthMessageResponse
import de.valvitor.data.BirthdaysResponse
import de.valvitor.data.MembersResponse
import de.valvitor.data.NewsResponse
import de.valvitor.data.ProfileDto
import de.valvitor.data.ProfileUpdateRequest
import javax.inject.Inject
import javax.inject.Singleton

/** The member area's calls and the own profile; they need a signed-in member. */
@Singleton
class MemberAreaRepository @Inject constructor(
    private val api: ApiService,
) {
    suspend fun birthdays(): Result<BirthdaysResponse> = runCatching {
        val response = api.birthdays()
        // The status is checked first, so an error response fails with this fixed message and its
        // body is never read.
        if (!response.isSuccessful) error("Geburtstage konnten nicht geladen werden.")
        // A 2xx response without a body also fails, because the Result must carry a parsed object.
        response.body() ?: error("Leere Antwort")
    }

    suspend fun news(): Result<NewsResponse> = runCatching {
        val response = api.memberNews()
        if (!response.isSuccessful) error("News konnten nicht geladen werden.")
        response.body() ?: error("Leere Antwort")
    }

    suspend fun members(): Result<MembersResponse> = runCatching {
        val response = api.members()
        if (!response.isSuccessful) error("Mitglieder konnten nicht geladen werden.")
        response.body() ?: error("Leere Antwort")
    }

    suspend fun saveMember(request: ApiService.MemberSaveRequest): Result<AuthMessageResponse> = runCatching {
        val response = api.saveMember(request)
        if (!response.isSuccessful) error("Mitglied konnte nicht gespeichert werden.")
        response.body() ?: error("Leere Antwort")
    }

    suspend fun deleteMember(id: String): Result<AuthMessageResponse> = runCatching {
        val response = api.deleteMember(id)
        if (!response.isSuccessful) error("Mitglied konnte nicht gelöscht werden.")
        response.body() ?: error("Leere Antwort")
    }

    /** Each map is one member with the keys of MemberSaveRequest (name, email, phone, ...). */
    suspend fun bulkImport(members: List<Map<String, String>>): Result<AuthMessageResponse> = runCatching {
        // The whole list goes in one request and a single message comes back, so no per-member
        // outcome is reported.
        val response = api.importMembers(members)
        if (!response.isSuccessful) error("Import fehlgeschlagen.")
        response.body() ?: error("Leere Antwort")
    }

    suspend fun toggleMannschaftsspieler(memberId: String): Result<AuthMessageResponse> = runCatching {
        // Only the member id is sent, with no target state.
        val response = api.toggleMannschaftsspieler(memberId)
        if (!response.isSuccessful) error("Mannschaftsspieler-Status konnte nicht geändert werden.")
        response.body() ?: error("Leere Antwort")
    }

    suspend fun profile(): Result<ProfileDto> = runCatching {
        val response = api.profile()
        if (!response.isSuccessful) error("Profil konnte nicht geladen werden.")
        response.body() ?: error("Leere Antwort")
    }

    /**
     * saveProfile returns only a message, not the stored ProfileDto, so a caller that needs the
     * saved values has to call profile() again.
     */
    suspend fun saveProfile(request: ProfileUpdateRequest): Result<AuthMessageResponse> = runCatching {
        val response = api.saveProfile(request)
        if (!response.isSuccessful) error("Profil konnte nicht gespeichert werden.")
        response.body() ?: error("Leere Antwort")
    }
}
