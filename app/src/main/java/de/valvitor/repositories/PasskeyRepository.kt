/*
 * Wraps passkey sign-in, listing, registration and removal against the server API, returning each
 * outcome as a Result instead of throwing. Login and add follow the same path: fetch WebAuthn
 * options from the server, take the nested "options" object from the response body, pass it to
 * Android's Credential Manager to show the system dialog, then post the authenticator's response
 * JSON back with client details. A successful login stores the returned tokens through
 * AuthRepository before the Result reaches the caller. If the user dismisses the credential
 * dialog, the failure gets a readable message; other errors pass through unchanged.
 */
package de.valvitor.repositories

import android.content.Context

import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialCancellationException

import de.valvitor.data.ApiService
import de.valvitor.data.AuthMessageResponse
import de.valvitor.data.LoginResponse
import de.valvitor.data.MediaTypes
import de.valvitor.data.PasskeyAuthenticationOptionsRequest
import de.valvitor.data.PasskeyRegistrationOptionsRequest
import de.valvitor.data.PasskeysResponse
import de.valvitor.data.RemovePasskeyRequest

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

@Singleton
class PasskeyRepository @Inject constructor(
    private val api: ApiService,
    private val authRepository: AuthRepository
) {

    suspend fun login(context: Context, email: String?): Result<LoginResponse> = runCatching {
        // A blank or whitespace-only email becomes null, so "  " sends no email at all rather than
        // an empty one.
        val target = email?.trim()?.takeIf { it.isNotBlank() }

        val optionsResponse = api.passkeyAuthenticationOptions(
            PasskeyAuthenticationOptionsRequest(email = target)
        )
        if (!optionsResponse.isSuccessful) {
            error("Passkey-Anmeldung konnte nicht gestartet werden.")
        }

        // A missing body or missing "options" key fails with a message. A malformed body makes
        // JSONObject throw, and runCatching captures that too.
        val requestJson = extractJsonObject(
            optionsResponse.body()?.string() ?: error("Der Server hat keine Passkey-Optionen geliefert."),
            "options"
        ) ?: error("Der Server hat keine Passkey-Optionen geliefert.")

        // Suspends while the system dialog is shown. Dismissing it throws
        // GetCredentialCancellationException, which the trailing recoverCredentialCancellation
        // turns into its own message.
        val credentialResponse = CredentialManager.create(context).getCredential(
            context = context,
            request = GetCredentialRequest(
                listOf(GetPublicKeyCredentialOption(requestJson))
            )
        )
        // The user may pick another credential type. Only a PublicKeyCredential carries
        // authenticationResponseJson.
        val passkeyCredential = credentialResponse.credential as? PublicKeyCredential
            ?: error("Der ausgewählte Zugang ist kein Passkey.")

        // The authenticator JSON is parsed again so it is embedded as a nested object, not as an
        // escaped string.
        val payload = JSONObject()
            .put("credential", JSONObject(passkeyCredential.authenticationResponseJson))
            .put("client", "android")
            .put("deviceName", "Beispielverein Android-App")
            .toString()
            .toRequestBody(MediaTypes.json)

        val loginResponse = api.passkeyLogin(payload)
        if (!loginResponse.isSuccessful) error("Passkey-Anmeldung fehlgeschlagen.")

        // The body becomes the Result value once setSession has run. The token fallback only
        // applies when accessToken is null: an empty accessToken is still chosen and then rejected
        // as blank.
        loginResponse.body()?.also { parsed ->
            val accessToken = (parsed.accessToken ?: parsed.token)?.takeIf { it.isNotBlank() }
                ?: error("Der Server hat kein Zugriffstoken geliefert.")
            authRepository.setSession(
                accessToken = accessToken,
                refreshToken = parsed.refreshToken,
                sessionId = parsed.sessionId
            )
        } ?: error("Leere Antwort")
    }.recoverCredentialCancellation("Passkey-Anmeldung abgebrochen.")

    /**
     * Non-2xx responses and empty bodies both become failures.
     */
    suspend fun list(): Result<PasskeysResponse> = runCatching {
        val response = api.passkeys()
        if (!response.isSuccessful) error("Passkeys konnten nicht geladen werden.")
        response.body() ?: error("Leere Antwort")
    }

    /**
     * name labels the new passkey on the server. The client field is sent, but unlike login there
     * is no deviceName.
     */
    suspend fun add(context: Context, name: String = "Android-App"): Result<AuthMessageResponse> = runCatching {
        val optionsResponse = api.passkeyRegistrationOptions(PasskeyRegistrationOptionsRequest())
        if (!optionsResponse.isSuccessful) error("Passkey-Erstellung konnte nicht gestartet werden.")

        val requestJson = extractJsonObject(
            optionsResponse.body()?.string() ?: error("Der Server hat keine Passkey-Optionen geliefert."),
            "options"
        ) ?: error("Der Server hat keine Passkey-Optionen geliefert.")

        // createCredential returns a general response type. Only a public-key response has
        // registrationResponseJson, so any other type fails.
        val credentialResponse = CredentialManager.create(context).createCredential(
            context = context,
            request = CreatePublicKeyCredentialRequest(requestJson)
        ) as? CreatePublicKeyCredentialResponse ?: error("Der erstellte Zugang ist kein Passkey.")

        val payload = JSONObject()
            .put("credential", JSONObject(credentialResponse.registrationResponseJson))
            .put("name", name)
            .put("client", "android")
            .toString()
            .toRequestBody(MediaTypes.json)

        val response = api.registerPasskey(payload)
        if (!response.isSuccessful) error("Passkey konnte nicht hinzugefügt werden.")
        response.body() ?: error("Leere Antwort")
    }.recoverCredentialCancellation("Passkey-Erstellung abgebrochen.")

    /**
     * credentialId must match an id the server reported, presumably from list().
     */
    suspend fun remove(credentialId: String): Result<AuthMessageResponse> = runCatching {
        val response = api.removePasskey(RemovePasskeyRequest(credentialId))
        if (!response.isSuccessful) error("Passkey konnte nicht entfernt werden.")
        response.body() ?: error("Leere Antwort")
    }

    /**
     * Returns null when the key is absent or its value is not an object. The object is serialized
     * back to a string because the Credential Manager requests take JSON strings.
     */
    private fun extractJsonObject(json: String, key: String): String? =
        JSONObject(json).optJSONObject(key)?.toString()

    // Turns a user-cancelled credential dialog into a failure with a readable message.
    private fun <T> Result<T>.recoverCredentialCancellation(message: String): Result<T> =
        recoverCatching { throwable ->
            when (throwable) {
                is GetCredentialCancellationException,
                is CreateCredentialCancellationException -> error(message)
                else -> throw throwable
            }
        }
}
