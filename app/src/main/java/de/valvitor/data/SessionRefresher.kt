package de.valvitor.data

import de.valvitor.repositories.AuthRepository
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Trades the stored refresh token at api/auth/refresh for new tokens and stores them. The API
 * comes through a Provider because the HTTP client that ApiService uses calls this class on a 401.
 */
@Singleton
class SessionRefresher @Inject constructor(
    private val authRepository: AuthRepository,
    private val api: Provider<ApiService>,
) {
    // One refresh at a time, so parallel 401s don't trade the same refresh token twice.
    private val mutex = Mutex()

    /**
     * False without a refresh token or when the server refuses it; the stored tokens then stay as
     * they are, so a later call can try again.
     */
    suspend fun refreshAccessToken(): Boolean = mutex.withLock {
        val refreshToken = authRepository.getRefreshToken()?.takeIf { it.isNotBlank() } ?: return false
        val response = runCatching { api.get().refresh(RefreshRequest(refreshToken)) }.getOrNull()
        val body = response?.takeIf { it.isSuccessful }?.body() ?: return false
        val accessToken = (body.accessToken ?: body.token)?.takeIf { it.isNotBlank() } ?: return false
        authRepository.setSession(
            accessToken = accessToken,
            refreshToken = body.refreshToken ?: refreshToken,
            sessionId = body.sessionId ?: authRepository.getSessionId(),
        )
        true
    }
}
