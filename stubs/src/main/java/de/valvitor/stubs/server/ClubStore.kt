// Stand-in for the club's server: the in-memory state (records, sessions, outbox) and its helpers.
package de.valvitor.stubs.server

import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

val KNOWN_ROLES = listOf("admin", "vorstand", "newsletter", "trainer")

/** A member: an account when it has a password hash, else a record of the member directory only. */
class Person(
    val id: String,
    var name: String,
    var email: String,
    var phone: String = "",
    var address: String = "",
    var birthDate: String = "",
    var mannschaftsspieler: Boolean = false,
    var showEmail: Boolean = true,
    var showPhone: Boolean = true,
    var showAddress: Boolean = true,
    var showBirthday: Boolean = true,
    var passwordHash: String? = null,
    var roles: List<String> = emptyList(),
    var active: Boolean = true,
) {
    val hasAccount get() = passwordHash != null
    fun authUser() = mapOf("id" to id, "name" to name, "email" to email, "roles" to roles)
    fun cmsUser() = mapOf("id" to id, "name" to name, "email" to email, "roles" to roles, "active" to active)
}

class News(
    val id: Int, var title: String, var content: String, var isPublic: Boolean, var isHidden: Boolean,
    var expiresAt: String?, var author: String?, val created: String?, var updated: String?,
) {
    fun isExpired(now: Instant) = expiresAt?.let { parseMoment(it) }?.isBefore(now) == true
    fun toJson() = mapOf(
        "id" to id, "title" to title, "content" to content, "isPublic" to isPublic, "isHidden" to isHidden,
        "expiresAt" to expiresAt, "author" to author, "created" to created, "updated" to updated,
    )
}

class GalleryImage(
    val id: String, val title: String, val description: String, val isPublic: Boolean, val uploadedAt: String,
    val album: String, val bytes: ByteArray = ByteArray(0), val contentType: String = "image/jpeg",
) {
    fun toJson() = mapOf("id" to id, "title" to title, "description" to description, "isPublic" to isPublic, "uploadedAt" to uploadedAt)
}

class ContactRequest(
    val id: String, val name: String, val email: String, val subject: String, val message: String,
    var status: String, val createdAt: String, var reply: String? = null,
) {
    fun toJson() = mapOf(
        "id" to id, "name" to name, "email" to email, "subject" to subject, "message" to message,
        "status" to status, "createdAt" to createdAt, "reply" to reply,
    )
}

class NewsletterGroup(val id: String, var name: String, var description: String, var targetAudience: String?) {
    fun toJson() = mapOf("id" to id, "name" to name, "description" to description, "targetAudience" to targetAudience)
}

/** A subscription of one address to one group; token is the pending confirmation's, null once confirmed. */
class Subscription(val email: String, var name: String, val groupId: String, var confirmed: Boolean, var token: String?)

class Newsletter(
    val id: String, var subject: String, var content: String, var groupId: String?,
    var status: String, val createdAt: String, var sentAt: String? = null,
) {
    fun toJson() = mapOf(
        "id" to id, "subject" to subject, "content" to content, "groupId" to groupId,
        "status" to status, "createdAt" to createdAt, "sentAt" to sentAt,
    )
}

class ResetAttempt(val email: String, val requestedAt: Instant, val success: Boolean, val reason: String?) {
    fun toJson() = mapOf("email" to email, "requestedAt" to requestedAt.toString(), "success" to success, "reason" to reason)
}

class Passkey(val credentialId: String, val publicKey: PublicKey, val name: String, val createdAt: String, var lastUsedAt: String?, val userId: String) {
    fun toJson() = mapOf("credentialId" to credentialId, "name" to name, "createdAt" to createdAt, "lastUsedAt" to lastUsedAt)
}

class AccessToken(val userId: String, val sessionId: String, val expiresAt: Instant)
class RefreshToken(val userId: String, val sessionId: String)
class Challenge(val value: String, val expiresAt: Instant)

/** All state of one server instance. Handlers run one at a time, synchronized on the store. */
class ClubStore(seed: Map<String, Any?>, private val log: (String) -> Unit) {
    val persons = mutableListOf<Person>()
    val news = mutableListOf<News>()
    val gallery = mutableListOf<GalleryImage>()
    val contactRequests = mutableListOf<ContactRequest>()
    val newsletterGroups = mutableListOf<NewsletterGroup>()
    val subscriptions = mutableListOf<Subscription>()
    val newsletters = mutableListOf<Newsletter>()
    val resetAttempts = mutableListOf<ResetAttempt>()
    val passkeys = mutableListOf<Passkey>()
    val outbox = mutableListOf<Mail>()

    val accessTokens = mutableMapOf<String, AccessToken>()
    val refreshTokens = mutableMapOf<String, RefreshToken>()
    val registrationChallenges = mutableMapOf<String, Challenge>()   // by user id
    val authenticationChallenges = mutableMapOf<String, Challenge>() // by challenge

    // Content the handlers pass on as it is, apart from edits through the CMS.
    val currentSeason: String = seed.text("currentSeason")
    val seasons: List<Map<String, Any?>> = seed.objects("seasons")
    val games: Map<String, List<Map<String, Any?>>> = seed.obj("spielplan").orEmpty().let { plan -> plan.keys.associateWith { plan.objects(it).map(::game) } }
    val tables: Map<String, Map<String, Any?>> = seed.obj("tabellen").orEmpty().let { all -> all.keys.associateWith { all.obj(it).orEmpty() } }
    val termine: List<Map<String, Any?>> = seed.objects("termine")
    val mannschaften: List<Map<String, Any?>> = seed.objects("mannschaften")
    val spielsysteme: List<Map<String, Any?>> = seed.objects("spielsysteme")
    var config: Map<String, Any?> = seed.obj("config").orEmpty()
    var meisterschaften: List<Map<String, Any?>> = seed.objects("vereinsmeisterschaften").map(::meisterschaft)

    private val random = SecureRandom()
    private var sequence = 100

    init {
        seed.objects("personen").forEach { p ->
            persons += Person(
                id = p.text("id"), name = p.text("name"), email = p.text("email"), phone = p.text("phone"),
                address = p.text("address"), birthDate = p.text("birthDate"), mannschaftsspieler = p.bool("mannschaftsspieler") ?: false,
                showEmail = p.bool("showEmail") ?: true, showPhone = p.bool("showPhone") ?: true,
                showAddress = p.bool("showAddress") ?: true, showBirthday = p.bool("showBirthday") ?: true,
                passwordHash = p.str("password")?.let(::hashPassword),
                roles = (p["roles"] as? List<*>).orEmpty().map { it.toString() }, active = p.bool("active") ?: true,
            )
        }
        seed.objects("news").forEach { n ->
            news += News(
                n.int("id")!!, n.text("title"), n.text("content"), n.bool("isPublic") ?: true, n.bool("isHidden") ?: false,
                n.str("expiresAt"), n.str("author"), n.str("created"), n.str("updated"),
            )
        }
        seed.objects("galerie").forEach { g ->
            gallery += GalleryImage(g.text("id"), g.text("title"), g.text("description"), g.bool("isPublic") ?: true, g.text("uploadedAt"), g.text("album"))
        }
        seed.objects("kontaktanfragen").forEach { c ->
            contactRequests += ContactRequest(c.text("id"), c.text("name"), c.text("email"), c.text("subject"), c.text("message"), c.text("status"), c.text("createdAt"), c.str("reply"))
        }
        seed.objects("newsletterGruppen").forEach { g -> newsletterGroups += NewsletterGroup(g.text("id"), g.text("name"), g.text("description"), g.str("targetAudience")) }
        seed.objects("abonnements").forEach { s ->
            subscriptions += Subscription(s.text("email"), s.text("name"), s.text("groupId"), s.bool("confirmed") ?: false, s.str("token"))
        }
        seed.objects("newsletter").forEach { n ->
            newsletters += Newsletter(n.text("id"), n.text("subject"), n.text("content"), n.str("groupId"), n.text("status"), n.text("createdAt"), n.str("sentAt"))
        }
        seed.objects("passwortResets").forEach { a ->
            resetAttempts += ResetAttempt(a.text("email"), Instant.parse(a.text("requestedAt")), a.bool("success") ?: false, a.str("reason"))
        }
    }

    fun now(): Instant = Instant.now().truncatedTo(ChronoUnit.SECONDS)
    fun today(): LocalDate = LocalDate.now()
    fun newId(prefix: String) = "$prefix${++sequence}"
    fun randomToken(bytes: Int = 32): String = b64url(ByteArray(bytes).also(random::nextBytes))

    fun mail(to: String, subject: String, body: String) {
        outbox += Mail(to, subject, body)
        log("MAIL an $to: $subject\n$body")
    }

    fun account(email: String): Person? = persons.firstOrNull { it.hasAccount && it.email.equals(email.trim(), ignoreCase = true) }
    fun person(id: String): Person = persons.firstOrNull { it.id == id } ?: notFound("Mitglied nicht gefunden.")
    fun accountById(id: String): Person = persons.firstOrNull { it.id == id && it.hasAccount } ?: notFound("Benutzer nicht gefunden.")

    // Sessions: access tokens live 15 minutes, refresh tokens until used or signed out.
    fun issueTokens(person: Person, sessionId: String = randomToken(16)): Map<String, Any?> {
        val access = randomToken()
        val refresh = randomToken()
        accessTokens[access] = AccessToken(person.id, sessionId, now().plus(15, ChronoUnit.MINUTES))
        refreshTokens[refresh] = RefreshToken(person.id, sessionId)
        return mapOf("accessToken" to access, "refreshToken" to refresh, "sessionId" to sessionId, "user" to person.authUser())
    }

    fun userForAccessToken(token: String?): Person? {
        val entry = accessTokens[token ?: return null] ?: return null
        if (entry.expiresAt.isBefore(Instant.now())) { accessTokens.remove(token); return null }
        return persons.firstOrNull { it.id == entry.userId && it.hasAccount && it.active }
    }

    fun hashPassword(password: String, salt: ByteArray = ByteArray(16).also(random::nextBytes)): String {
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(PBEKeySpec(password.toCharArray(), salt, 10_000, 256)).encoded
        return b64url(salt) + ":" + b64url(hash)
    }

    fun checkPassword(person: Person, password: String): Boolean {
        val stored = person.passwordHash ?: return false
        val salt = b64urlDecode(stored.substringBefore(':'))
        return MessageDigest.isEqual(hashPassword(password, salt).toByteArray(), stored.toByteArray())
    }

    /** A game with every SpielDto field; the guest's and the game's age class default to the home's. */
    private fun game(g: Map<String, Any?>): Map<String, Any?> {
        val heimKlasse = g.text("heimAltersklasse")
        return mapOf(
            "termin" to g.text("termin"), "heimMannschaft" to g.text("heimMannschaft"), "gastMannschaft" to g.text("gastMannschaft"),
            "heimAltersklasse" to heimKlasse, "gastAltersklasse" to (g.str("gastAltersklasse") ?: heimKlasse),
            "altersklasse" to (g.str("altersklasse") ?: heimKlasse), "staffel" to g.text("staffel"), "liga" to g.text("liga"),
            "runde" to g.str("runde"), "spieleHeim" to g.text("spieleHeim"), "spieleGast" to g.text("spieleGast"),
        )
    }
}

/** A championship result with all its fields as strings. */
fun meisterschaft(r: Map<String, Any?>): Map<String, Any?> =
    listOf("year", "category", "rank", "playerOne", "playerTwo", "note", "imageOne", "imageTwo").associateWith { r.text(it) }

fun b64url(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
fun b64urlDecode(text: String): ByteArray = Base64.getUrlDecoder().decode(text.trim().trimEnd('=').replace('+', '-').replace('/', '_'))

private val emailPattern = Regex("""^[^@\s]+@[^@\s]+\.[^@\s]+$""")
fun isEmail(text: String) = emailPattern.matches(text)

/** ISO date, date-time or instant; a bare date means the end of that day. Null if unreadable. */
fun parseMoment(text: String): Instant? {
    val zone = ZoneId.systemDefault()
    return runCatching { Instant.parse(text) }.recoverCatching { OffsetDateTime.parse(text).toInstant() }
        .recoverCatching { LocalDateTime.parse(text).atZone(zone).toInstant() }
        .recoverCatching { LocalDate.parse(text).plusDays(1).atStartOfDay(zone).toInstant() }.getOrNull()
}
