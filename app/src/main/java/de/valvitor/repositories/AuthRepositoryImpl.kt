/*
 * Stores the access token, refresh token and session id in encrypted shared preferences, and
 * passes device-key requests on to DeviceKeyManager. The preferences are opened lazily under a
 * master key using AES256-GCM, with entry names encrypted by AES256-SIV and values by AES256-GCM.
 * Device-key calls turn any Exception into null instead of throwing.
 */
package de.valvitor.repositories

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import de.valvitor.security.DeviceKeyManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuthRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val deviceKeyManager: DeviceKeyManager
) : AuthRepository {
    private val tokenKey = "auth_token"
    private val refreshTokenKey = "auth_refresh_token"
    private val sessionIdKey = "auth_session_id"

    /**
     * Built on first access, so the master-key setup and file open run inside whichever token
     * method is called first.
     */
    private val preferences: SharedPreferences by lazy {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        EncryptedSharedPreferences.create(
            context,
            "valvitor_auth",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    override fun getToken(): String? = preferences.getString(tokenKey, null)

    override fun getRefreshToken(): String? = preferences.getString(refreshTokenKey, null)
    override fun getSessionId(): String? = preferences.getString(sessionIdKey, null)

    /**
     * Each argument is handled separately in one editor: null deletes that entry, non-null
     * overwrites it, and apply() writes asynchronously. Example: setSession("a", null, "s") stores
     * "a" and "s" but removes any saved refresh token.
     */
    override fun setSession(accessToken: String?, refreshToken: String?, sessionId: String?) {
        preferences.edit().apply {
            if (accessToken == null) remove(tokenKey) else putString(tokenKey, accessToken)
            if (refreshToken == null) remove(refreshTokenKey) else putString(refreshTokenKey, refreshToken)
            if (sessionId == null) remove(sessionIdKey) else putString(sessionIdKey, sessionId)
        }.apply()
    }

    override fun clearSession() {
        preferences.edit().remove(tokenKey).remove(refreshTokenKey).remove(sessionIdKey).apply()
    }

    /**
     * A null result cannot tell a missing key from a failure, because every Exception from the key
     * manager is mapped to null.
     */
    override fun ensureDeviceKey(): String? =
        try { deviceKeyManager.ensureKeyPair() } catch (e: Exception) { null }

    override fun getDevicePublicKey(): String? =
        try { deviceKeyManager.getPublicKeyBase64() } catch (e: Exception) { null }

    override fun signWithDeviceKey(data: ByteArray): ByteArray? =
        try { deviceKeyManager.sign(data) } catch (e: Exception) { null }
}
