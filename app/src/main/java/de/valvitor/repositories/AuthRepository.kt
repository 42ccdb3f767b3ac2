package de.valvitor.repositories

/**
 * The signed-in session (access token, refresh token, session id) kept on the device, and the
 * device key pair.
 */
interface AuthRepository {
    fun getToken(): String?
    fun getRefreshToken(): String?
    fun getSessionId(): String?
    fun setSession(accessToken: String?, refreshToken: String?, sessionId: String?)
    fun clearSession()
    fun ensureDeviceKey(): String?
    fun getDevicePublicKey(): String?
    fun signWithDeviceKey(data: ByteArray): ByteArray?
}
