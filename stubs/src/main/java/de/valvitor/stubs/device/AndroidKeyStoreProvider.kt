// Stands in for Android's "AndroidKeyStore" JCA provider, which Robolectric lacks: a KeyStore, an AES
// KeyGenerator and an EC KeyPairGenerator that take a KeyGenParameterSpec and keep the keys in memory.
// The keys are ordinary JDK keys (SecretKeySpec, SunEC pairs), so the JDK's Cipher and Signature use them.
package de.valvitor.stubs.device

import android.security.keystore.KeyGenParameterSpec
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.OutputStream
import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.ECGenParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/** Keys live in this instance: a new provider (or [forgetAll]) is a device with an empty keystore. */
class AndroidKeyStoreProvider : Provider(NAME, "1.0", "In-memory stand-in for the Android Keystore") {
    private class Entry(val key: Key, val chain: Array<Certificate>?, val created: Date = Date())

    private val stored = ConcurrentHashMap<String, Entry>()

    init {
        service("KeyStore", NAME) { Store() }
        service("KeyGenerator", "AES") { AesGenerator() }
        service("KeyPairGenerator", "EC") { EcGenerator() }
    }

    /** Forgets every key. */
    fun forgetAll() = stored.clear()

    private fun service(type: String, algorithm: String, create: () -> Any) =
        putService(object : Service(this, type, algorithm, AndroidKeyStoreProvider::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = create()
        })

    private fun spec(params: AlgorithmParameterSpec?): KeyGenParameterSpec = params as? KeyGenParameterSpec
        ?: throw InvalidAlgorithmParameterException("AndroidKeyStore needs a KeyGenParameterSpec, got $params")

    private inner class AesGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random = SecureRandom()

        override fun engineInit(random: SecureRandom?) =
            throw IllegalStateException("AndroidKeyStore needs a KeyGenParameterSpec")

        override fun engineInit(keysize: Int, random: SecureRandom?) = engineInit(random)

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            val s = spec(params)
            if (s.keySize !in listOf(-1, 128, 192, 256)) throw InvalidAlgorithmParameterException("AES key size ${s.keySize}")
            spec = s
            random?.let { this.random = it }
        }

        override fun engineGenerateKey(): SecretKey {
            val s = spec ?: throw IllegalStateException("not initialized")
            val bytes = ByteArray((if (s.keySize == -1) 128 else s.keySize) / 8).also(random::nextBytes)
            // Unlike Android's keystore, whose secret keys give null from getEncoded, this key
            // exposes its raw bytes. Only keySize and the alias are read from the spec, so the
            // purposes, block modes, paddings and authentication rules that Android enforces when
            // a Cipher uses the key are never checked here.
            return SecretKeySpec(bytes, "AES").also { stored[s.keystoreAlias] = Entry(it, null) }
        }
    }

    private inner class EcGenerator : KeyPairGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun initialize(keysize: Int, random: SecureRandom?) =
            throw IllegalArgumentException("AndroidKeyStore needs a KeyGenParameterSpec")

        override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = spec(params)
        }

        override fun generateKeyPair(): KeyPair {
            val s = spec ?: throw IllegalStateException("not initialized")
            val curve = (s.algorithmParameterSpec as? ECGenParameterSpec)?.name
                ?: when (s.keySize) { -1, 256 -> "secp256r1"; 384 -> "secp384r1"; 521 -> "secp521r1"
                    else -> throw InvalidAlgorithmParameterException("EC key size ${s.keySize}") }
            val pair = jdkEcKeyPairGenerator().apply { initialize(ECGenParameterSpec(curve)) }.generateKeyPair()
            // The stored private key is a plain JDK key with an encoded form, whereas Android's
            // keystore private keys give null from getEncoded.
            stored[s.keystoreAlias] = Entry(pair.private, arrayOf(selfSignedCertificate(pair, s.keystoreAlias)))
            return pair
        }
    }

    private inner class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {
            require(stream == null) { "AndroidKeyStore loads no stream" }
        }

        override fun engineStore(stream: OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("AndroidKeyStore cannot be stored")

        override fun engineGetKey(alias: String, password: CharArray?): Key? = stored[alias]?.key
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = stored[alias]?.chain?.clone()
        override fun engineGetCertificate(alias: String): Certificate? = stored[alias]?.chain?.firstOrNull()
        override fun engineGetCreationDate(alias: String): Date? = stored[alias]?.created

        /** Like Android: no password (protection parameter) is needed for an entry. */
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? {
            val e = stored[alias] ?: return null
            return when (val key = e.key) {
                is PrivateKey -> KeyStore.PrivateKeyEntry(key, e.chain)
                is SecretKey -> KeyStore.SecretKeyEntry(key)
                else -> null
            }
        }

        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            stored[alias] = Entry(key, chain?.let { arrayOf(*it) })
        }

        override fun engineSetKeyEntry(alias: String, key: ByteArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("encoded key entries are not supported")

        /**
         * Android's keystore accepts trusted-certificate entries and reports them through
         * isCertificateEntry. Here adding one throws and isCertificateEntry is always false.
         */
        override fun engineSetCertificateEntry(alias: String, cert: Certificate?) =
            throw UnsupportedOperationException("certificate entries are not supported")

        override fun engineDeleteEntry(alias: String) { stored.remove(alias) }
        override fun engineAliases() = Collections.enumeration(stored.keys.toList())
        override fun engineContainsAlias(alias: String) = stored.containsKey(alias)
        override fun engineSize() = stored.size
        override fun engineIsKeyEntry(alias: String) = stored.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? =
            stored.entries.firstOrNull { it.value.chain?.firstOrNull() == cert }?.key
    }

    companion object {
        const val NAME = "AndroidKeyStore"

        /** The JDK's own EC generator, never this provider (which only makes keystore keys). */
        private fun jdkEcKeyPairGenerator(): KeyPairGenerator =
            runCatching { KeyPairGenerator.getInstance("EC", "SunEC") }.getOrElse { KeyPairGenerator.getInstance("EC") }

        /** A v1 X.509 certificate "CN=<alias>" signed by its own key, like the Keystore's placeholder. */
        private fun selfSignedCertificate(pair: KeyPair, alias: String): Certificate {
            val ecdsaWithSha256 = der(0x30, der(0x06, bytes(0x2A, 0x86, 0x48, 0xCE, 0x3D, 0x04, 0x03, 0x02)))
            val name = der(0x30, der(0x31, der(0x30, der(0x06, bytes(0x55, 0x04, 0x03)), der(0x0C, alias.toByteArray()))))
            val validity = der(0x30, der(0x17, "700101000000Z".toByteArray()), der(0x17, "480101000000Z".toByteArray()))
            val tbs = der(0x30, der(0x02, BigInteger.ONE.toByteArray()), ecdsaWithSha256, name, validity, name, pair.public.encoded)
            val signature = Signature.getInstance("SHA256withECDSA").run { initSign(pair.private); update(tbs); sign() }
            val cert = der(0x30, tbs, ecdsaWithSha256, der(0x03, byteArrayOf(0) + signature))
            return CertificateFactory.getInstance("X.509").generateCertificate(ByteArrayInputStream(cert))
        }

        private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

        /** One DER TLV; [parts] are already encoded and are concatenated as the value. */
        private fun der(tag: Int, vararg parts: ByteArray): ByteArray {
            val value = parts.fold(ByteArray(0)) { acc, p -> acc + p }
            val n = value.size
            val length = when {
                n < 0x80 -> bytes(n)
                n < 0x100 -> bytes(0x81, n)
                else -> bytes(0x82, n shr 8, n and 0xFF)
            }
            return byteArrayOf(tag.toByte()) + length + value
        }
    }
}
