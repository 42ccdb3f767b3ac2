// Stands in for the device's passkey provider (Google Password Manager behind androidx.credentials'
// CredentialManager): a platform authenticator that creates and uses EC P-256 passkeys kept in memory.
// androidx.credentials instantiates PasskeyCredentialProvider by name (see DeviceStandIns.install).
package de.valvitor.stubs.device

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import androidx.credentials.exceptions.domerrors.EncodingError
import androidx.credentials.exceptions.domerrors.InvalidStateError
import androidx.credentials.exceptions.domerrors.NotSupportedError
import androidx.credentials.exceptions.publickeycredential.CreatePublicKeyCredentialDomException
import androidx.credentials.exceptions.publickeycredential.GetPublicKeyCredentialDomException
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** The CredentialProvider that androidx.credentials loads by name; all state is in [PasskeyAuthenticator]. */
class PasskeyCredentialProvider(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    override fun isAvailableOnDevice() = true

    override fun onCreateCredential(
        context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute {
        // A real passkey provider asks the user to confirm and verify before it answers. This stub
        // answers at once with no prompt and never checks cancellationSignal, so a cancelled
        // request still completes.
        try {
            if (request !is CreatePublicKeyCredentialRequest) throw CreateCredentialUnsupportedException("only passkeys")
            callback.onResult(CreatePublicKeyCredentialResponse(PasskeyAuthenticator.register(request.requestJson)))
        } catch (e: CreateCredentialException) {
            callback.onError(e)
        }
    }

    override fun onGetCredential(
        context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) = executor.execute {
        try {
            val options = request.credentialOptions.filterIsInstance<GetPublicKeyCredentialOption>()
            val json = options.firstNotNullOfOrNull { PasskeyAuthenticator.authenticate(it.requestJson) }
                ?: throw NoCredentialException("no passkey for this request")
            callback.onResult(GetCredentialResponse(PublicKeyCredential(json)))
        } catch (e: GetCredentialException) {
            callback.onError(e)
        }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onResult(null) }
}

/** The passkeys of this process, with the WebAuthn ceremonies of a platform authenticator. */
object PasskeyAuthenticator {
    /** What clientDataJSON names as origin: an app origin with a fixed, made-up signing-certificate hash. */
    val ORIGIN = "android:apk-key-hash:" + b64(sha256("valvitor device stand-in".toByteArray()))

    class Passkey(val rpId: String, val credentialId: ByteArray, val userHandle: ByteArray, val userName: String, val keyPair: KeyPair) {
        @Volatile var signCount = 0
            internal set
        val id: String get() = b64(credentialId)
    }

    private val held = CopyOnWriteArrayList<Passkey>()
    private val random = SecureRandom()

    /** The passkeys held, oldest first. */
    val passkeys: List<Passkey> get() = held.toList()

    fun clear() = held.clear()

    /** PublicKeyCredentialCreationOptionsJSON in, RegistrationResponseJSON out. */
    fun register(optionsJson: String): String = decoding({ CreatePublicKeyCredentialDomException(EncodingError(), it) }) {
        val options = JSONObject(optionsJson)
        val rpId = options.getJSONObject("rp").getString("id")
        val user = options.getJSONObject("user")
        val algs = options.optJSONArray("pubKeyCredParams").objects().map { it.optInt("alg") }
        if (algs.isNotEmpty() && -7 !in algs) throw CreatePublicKeyCredentialDomException(NotSupportedError(), "only ES256 (-7)")
        val excluded = options.optJSONArray("excludeCredentials").objects().map { unb64(it.getString("id")) }
        if (held.any { p -> p.rpId == rpId && excluded.any { it.contentEquals(p.credentialId) } })
            throw CreatePublicKeyCredentialDomException(InvalidStateError(), "a passkey in excludeCredentials is already on this device")

        val pair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1"), random) }.generateKeyPair()
        val passkey = Passkey(rpId, ByteArray(16).also(random::nextBytes), unb64(user.getString("id")), user.optString("name"), pair)
        val clientData = clientData("webauthn.create", options.getString("challenge"))
        val authData = authenticatorData(rpId, 0x45, 0) + attestedCredentialData(passkey)
        held += passkey
        val response = JSONObject()
            .put("clientDataJSON", b64(clientData))
            .put("authenticatorData", b64(authData))
            .put("attestationObject", b64(noneAttestation(authData)))
            .put("publicKey", b64(pair.public.encoded))
            .put("publicKeyAlgorithm", -7)
            .put("transports", JSONArray().put("internal"))
        credentialJson(passkey, response)
    }

    /** PublicKeyCredentialRequestOptionsJSON in, AuthenticationResponseJSON out; null when no passkey fits. */
    fun authenticate(optionsJson: String): String? = decoding({ GetPublicKeyCredentialDomException(EncodingError(), it) }) {
        val options = JSONObject(optionsJson)
        val rpId = options.optString("rpId").ifEmpty { null }
        val allowed = options.optJSONArray("allowCredentials").objects().map { unb64(it.getString("id")) }
        // Where a real provider lets the user choose among the passkeys that fit, this stub takes
        // the newest one that fits and shows no chooser.
        val passkey = held.lastOrNull { p ->
            (rpId == null || p.rpId == rpId) && (allowed.isEmpty() || allowed.any { it.contentEquals(p.credentialId) })
        } ?: return@decoding null
        val count = synchronized(passkey) { ++passkey.signCount }
        val clientData = clientData("webauthn.get", options.getString("challenge"))
        val authData = authenticatorData(passkey.rpId, 0x05, count)
        val signature = Signature.getInstance("SHA256withECDSA").run {
            initSign(passkey.keyPair.private); update(authData); update(sha256(clientData)); sign()
        }
        val response = JSONObject()
            .put("clientDataJSON", b64(clientData))
            .put("authenticatorData", b64(authData))
            .put("signature", b64(signature))
            .put("userHandle", b64(passkey.userHandle))
        credentialJson(passkey, response)
    }

    private fun credentialJson(passkey: Passkey, response: JSONObject) = JSONObject()
        .put("id", passkey.id).put("rawId", passkey.id).put("type", "public-key")
        .put("authenticatorAttachment", "platform").put("clientExtensionResults", JSONObject())
        .put("response", response).toString()

    private fun clientData(type: String, challenge: String) =
        JSONObject().put("type", type).put("challenge", challenge).put("origin", ORIGIN).toString().toByteArray()

    /** SHA-256(rpId) || flags || signCount (4 bytes, big-endian). */
    private fun authenticatorData(rpId: String, flags: Int, signCount: Int) =
        sha256(rpId.toByteArray()) + byteArrayOf(flags.toByte()) + ByteBuffer.allocate(4).putInt(signCount).array()

    /** AAGUID (zeros) || length of the credential id || credential id || COSE_Key of the public key. */
    private fun attestedCredentialData(p: Passkey): ByteArray {
        val key = p.keyPair.public as ECPublicKey
        val cose = ByteArrayOutputStream().apply {
            // {1: 2 (EC2), 3: -7 (ES256), -1: 1 (P-256), -2: x, -3: y}
            write(byteArrayOf(0xA5.toByte(), 0x01, 0x02, 0x03, 0x26, 0x20, 0x01))
            write(byteArrayOf(0x21, 0x58, 0x20)); write(unsigned32(key.w.affineX))
            write(byteArrayOf(0x22, 0x58, 0x20)); write(unsigned32(key.w.affineY))
        }.toByteArray()
        return ByteArray(16) + byteArrayOf(0, p.credentialId.size.toByte()) + p.credentialId + cose
    }

    /** CBOR {"fmt": "none", "attStmt": {}, "authData": authData}. */
    private fun noneAttestation(authData: ByteArray): ByteArray {
        fun text(s: String) = byteArrayOf((0x60 + s.length).toByte()) + s.toByteArray()
        val head = if (authData.size < 256) byteArrayOf(0x58, authData.size.toByte())
        else byteArrayOf(0x59, (authData.size shr 8).toByte(), authData.size.toByte())
        return byteArrayOf(0xA3.toByte()) + text("fmt") + text("none") + text("attStmt") + byteArrayOf(0xA0.toByte()) +
            text("authData") + head + authData
    }

    private fun unsigned32(v: BigInteger): ByteArray {
        val b = v.toByteArray().takeLast(32).toByteArray()
        return ByteArray(32 - b.size) + b
    }

    /** Malformed options (bad JSON, a missing member, bad base64url) become the DOM EncodingError. */
    private inline fun <T> decoding(error: (String) -> Exception, block: () -> T): T =
        try { block() } catch (e: JSONException) { throw error("options: ${e.message}") } catch (e: IllegalArgumentException) { throw error("options: ${e.message}") }

    private fun JSONArray?.objects(): List<JSONObject> = if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }

    private fun sha256(b: ByteArray) = MessageDigest.getInstance("SHA-256").digest(b)
    private fun b64(b: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(b)
    private fun unb64(s: String) = Base64.getUrlDecoder().decode(s.trimEnd('=').replace('+', '-').replace('/', '_'))
}
