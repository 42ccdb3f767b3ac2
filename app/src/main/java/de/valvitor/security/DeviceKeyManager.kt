package de.valvitor.security

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.Signature
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The device's own EC P-256 key pair, kept in the Android Keystore: the private key never leaves
 * it, the public key is handed out Base64-encoded (X.509), signatures are SHA256withECDSA.
 */
@Singleton
class DeviceKeyManager @Inject constructor() {
    private val keyStore: KeyStore
        get() = KeyStore.getInstance(KEYSTORE).apply { load(null) }

    /** Creates the key pair on first use and returns its public key. */
    fun ensureKeyPair(): String? {
        if (!keyStore.containsAlias(ALIAS)) {
            KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEYSTORE).apply {
                initialize(
                    KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .build()
                )
            }.generateKeyPair()
        }
        return getPublicKeyBase64()
    }

    /** Null while no key pair exists. */
    fun getPublicKeyBase64(): String? =
        keyStore.getCertificate(ALIAS)?.publicKey?.encoded?.let { Base64.encodeToString(it, Base64.NO_WRAP) }

    /** Null while no key pair exists. */
    fun sign(data: ByteArray): ByteArray? {
        val entry = keyStore.getEntry(ALIAS, null) as? KeyStore.PrivateKeyEntry ?: return null
        return Signature.getInstance("SHA256withECDSA").run {
            initSign(entry.privateKey)
            update(data)
            sign()
        }
    }

    private companion object {
        const val KEYSTORE = "AndroidKeyStore"
        const val ALIAS = "valvitor_device_key"
    }
}
