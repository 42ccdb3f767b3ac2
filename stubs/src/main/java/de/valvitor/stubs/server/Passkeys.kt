// Stand-in for the club's server: passkeys (WebAuthn with ES256 keys, relying party club.example).
package de.valvitor.stubs.server

import java.math.BigInteger
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.security.spec.X509EncodedKeySpec
import java.time.temporal.ChronoUnit

const val RP_ID = "club.example"
private const val RP_NAME = "Harheimer TC"
private val P256_ORDER = BigInteger("FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551", 16)

fun sha256(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)

/** clientDataJSON as its raw bytes and parsed; null if it is no base64url JSON object. */
@Suppress("UNCHECKED_CAST")
private fun clientData(encoded: String?): Pair<ByteArray, Map<String, Any?>>? = runCatching {
    val bytes = b64urlDecode(encoded!!)
    bytes to Json.parse(String(bytes, Charsets.UTF_8)) as Map<String, Any?>
}.getOrNull()

/** An X.509 SubjectPublicKeyInfo of an EC P-256 key; null for anything else. */
private fun ecP256Key(encoded: String?): PublicKey? = runCatching {
    val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(b64urlDecode(encoded!!))) as ECPublicKey
    key.takeIf { it.params.order == P256_ORDER }
}.getOrNull()

/** Checks the DER ECDSA signature over authenticatorData || SHA-256(clientDataJSON). */
private fun verifyAssertion(key: PublicKey, authenticatorData: ByteArray, clientDataJson: ByteArray, signature: ByteArray): Boolean = runCatching {
    Signature.getInstance("SHA256withECDSA").run {
        initVerify(key)
        update(authenticatorData)
        update(sha256(clientDataJson))
        verify(signature)
    }
}.getOrDefault(false)

fun Router.passkeyRoutes() {
    post("api/auth/passkeys/registration-options") {
        val person = signedIn()
        val challenge = store.randomToken()
        store.registrationChallenges[person.id] = Challenge(challenge, store.now().plus(5, ChronoUnit.MINUTES))
        mapOf("options" to mapOf(
            "challenge" to challenge,
            "rp" to mapOf("id" to RP_ID, "name" to RP_NAME),
            "user" to mapOf("id" to b64url(person.id.toByteArray()), "name" to person.email, "displayName" to person.name),
            "pubKeyCredParams" to listOf(mapOf("type" to "public-key", "alg" to -7)),
            "timeout" to 60000,
            "attestation" to "none",
            "authenticatorSelection" to mapOf("residentKey" to "required", "userVerification" to "preferred"),
            "excludeCredentials" to store.passkeys.filter { it.userId == person.id }.map { mapOf("type" to "public-key", "id" to it.credentialId) },
        ))
    }

    post("api/auth/passkeys") {
        val person = signedIn()
        val credential = json.obj("credential") ?: badRequest("Passkey-Daten fehlen.")
        val response = credential.obj("response") ?: badRequest("Passkey-Daten fehlen.")
        val id = credential.text("id")
        if (id.isEmpty() || credential.str("type")?.let { it != "public-key" } == true) badRequest("Ungültiger Passkey.")
        val (_, client) = clientData(response.str("clientDataJSON")) ?: badRequest("Ungültige Client-Daten.")
        if (client.str("type") != "webauthn.create") badRequest("Ungültige Client-Daten.")
        val issued = store.registrationChallenges[person.id]
        if (issued == null || issued.value != client.str("challenge") || issued.expiresAt.isBefore(store.now())) {
            badRequest("Die Passkey-Anfrage ist abgelaufen. Bitte versuchen Sie es erneut.")
        }
        store.registrationChallenges.remove(person.id)
        if (response.int("publicKeyAlgorithm") != -7) badRequest("Dieses Schlüsselverfahren wird nicht unterstützt.")
        val key = ecP256Key(response.str("publicKey")) ?: badRequest("Ungültiger öffentlicher Schlüssel.")
        if (store.passkeys.any { it.credentialId == id }) conflict("Dieser Passkey ist bereits registriert.")
        val name = json.text("name").ifEmpty { "Passkey" }
        store.passkeys += Passkey(id, key, name, store.now().toString(), null, person.id)
        message("Passkey hinzugefügt.")
    }

    get("api/auth/passkeys") {
        val person = signedIn()
        mapOf("passkeys" to store.passkeys.filter { it.userId == person.id }.map { it.toJson() })
    }

    post("api/auth/passkeys/remove") {
        val person = signedIn()
        val credentialId = json.text("credentialId")
        if (!store.passkeys.removeIf { it.userId == person.id && it.credentialId == credentialId }) notFound("Passkey nicht gefunden.")
        message("Passkey entfernt.")
    }

    post("api/auth/passkeys/authentication-options") {
        val email = json.text("email")
        val account = if (email.isEmpty()) null else store.account(email)
        val challenge = store.randomToken()
        store.authenticationChallenges.values.removeIf { it.expiresAt.isBefore(store.now()) }
        store.authenticationChallenges[challenge] = Challenge(challenge, store.now().plus(5, ChronoUnit.MINUTES))
        mapOf("options" to mapOf(
            "challenge" to challenge,
            "rpId" to RP_ID,
            "timeout" to 60000,
            "userVerification" to "preferred",
            "allowCredentials" to store.passkeys.filter { it.userId == account?.id }.map { mapOf("type" to "public-key", "id" to it.credentialId) },
        ))
    }

    post("api/auth/passkeys/login") {
        val failed = ApiError(401, "Die Anmeldung mit Passkey ist fehlgeschlagen.")
        val credential = json.obj("credential") ?: throw failed
        val response = credential.obj("response") ?: throw failed
        val passkey = store.passkeys.firstOrNull { it.credentialId == credential.text("id") } ?: throw failed
        val (clientBytes, client) = clientData(response.str("clientDataJSON")) ?: throw failed
        if (client.str("type") != "webauthn.get") throw failed
        val challenge = store.authenticationChallenges.remove(client.str("challenge") ?: throw failed) ?: throw failed
        if (challenge.expiresAt.isBefore(store.now())) throw failed
        val authenticatorData = runCatching { b64urlDecode(response.str("authenticatorData")!!) }.getOrNull() ?: throw failed
        val signature = runCatching { b64urlDecode(response.str("signature")!!) }.getOrNull() ?: throw failed
        if (authenticatorData.size < 37 || !authenticatorData.copyOf(32).contentEquals(sha256(RP_ID.toByteArray()))) throw failed
        if (!verifyAssertion(passkey.publicKey, authenticatorData, clientBytes, signature)) throw failed
        val person = store.persons.firstOrNull { it.id == passkey.userId && it.hasAccount && it.active } ?: throw failed
        passkey.lastUsedAt = store.now().toString()
        store.issueTokens(person)
    }
}
