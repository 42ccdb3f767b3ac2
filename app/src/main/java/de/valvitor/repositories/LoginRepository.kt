/*
 * Wraps the authentication API calls in suspend functions that return Result, turning HTTP errors,
 * empty bodies and missing tokens into exceptions that runCatching catches, each carrying a German
 * user-facing message. Login stores the returned tokens through AuthRepository. Logout and status
 * may clear that session. Status can renew the access token through SessionRefresher both before
 * and after asking the server.
 */
package de.valvitor.repositories

import de.valvitor.data.ApiService
import de.valvitor.data.AuthMessageResponse
import de.valvitor.data.AuthStatusResponse
import de.valvitor.data.LoginRequest
import de.valvitor.data.LoginResponse
import de.valvitor.data.LogoutRequest
import de.valvitor.data.RegistrationRequest
import de.valvitor.data.ResetPasswordRequest
import de.valvitor.data.SessionRefresher

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LoginRepository @Inject constructor(
    private val api: ApiService,
    private val authRepository: AuthRepository,
    private val sessionRefresher: SessionRefresher
) {
    suspend fun login(email: String, password: String): Result<LoginResponse> = runCatching {
        val response = api.login(LoginRequest(email = email.trim(), password = password))
        if (!response.isSuccessful) error("Anmeldung fehlgeschlagen. Bitte prüfen Sie Ihre Zugangsdaten.")

        val body = response.body() ?: error("Leere Antwort")
        // accessToken wins over token even when blank, so accessToken "" with token "abc" yields
        // null and login fails.
        val accessToken = (body.accessToken ?: body.token)?.takeIf { it.isNotBlank() }
        if (accessToken == null) {
            error("Der Server hat kein Zugriffstoken geliefert.")
        }

        // The session is stored only after every check passes, so a failed login leaves any
        // earlier session unchanged.
        authRepository.setSession(
            accessToken = accessToken,
            refreshToken = body.refreshToken,
            sessionId = body.sessionId
        )
        body
    }

    suspend fun logout(): Result<Unit> = runCatching {
        // The local session is cleared even if the server call fails.
        try {
            // The refresh token is read before the finally block clears it; an exception here
            // still clears the session and then surfaces as a failed Result.
            api.logout(LogoutRequest(refreshToken = authRepository.getRefreshToken()))
        } finally {
            authRepository.clearSession()
        }
        Unit
    }

    suspend fun status(): Result<AuthStatusResponse> = runCatching {
        if (authRepository.getToken().isNullOrBlank()) {
            val refreshed = sessionRefresher.refreshAccessToken()
            // Without an access token and a successful refresh, a default status is returned
            // without contacting the server.
            if (!refreshed) return@runCatching AuthStatusResponse()
        }

        val response = api.authStatus()
        if (!response.isSuccessful) error("Status konnte nicht geprüft werden.")

        var result = response.body() ?: AuthStatusResponse()
        // The server is retried once only if a refresh succeeds; otherwise the first response
        // stands.
        if (!result.isLoggedIn && authRepository.getRefreshToken() != null) {
            val refreshed = sessionRefresher.refreshAccessToken()
            if (refreshed) {
                val retryResponse = api.authStatus()
                if (!retryResponse.isSuccessful) error("Status konnte nicht geprüft werden.")
                result = retryResponse.body() ?: AuthStatusResponse()
            }
        }

        // The session is cleared only when no refresh token is left.
        if (!result.isLoggedIn && authRepository.getRefreshToken() == null) {
            authRepository.clearSession()
        }

        result
    }

    suspend fun resetPassword(email: String): Result<AuthMessageResponse> = runCatching {
        val response = api.resetPassword(ResetPasswordRequest(email.trim()))
        if (!response.isSuccessful) error("Anfrage konnte nicht gesendet werden.")
        response.body() ?: error("Leere Antwort")
    }

    suspend fun register(request: RegistrationRequest): Result<AuthMessageResponse> = runCatching {
        val response = api.register(request)
        if (!response.isSuccessful) error("Registrierung fehlgeschlagen.")
        response.body() ?: error("Leere Antwort")
    }
}
