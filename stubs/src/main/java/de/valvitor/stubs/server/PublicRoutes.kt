// Stand-in for the club's server: the public content, gallery, contact form and newsletter sign-up.
package de.valvitor.stubs.server

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import javax.imageio.ImageIO

private val terminFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

/** News of one kind that is neither hidden nor expired, newest first. */
fun ClubStore.visibleNews(public: Boolean): List<Map<String, Any?>> =
    news.filter { it.isPublic == public && !it.isHidden && !it.isExpired(now()) }.newestFirst().map { it.toJson() }

fun List<News>.newestFirst() = sortedByDescending { it.created?.let(::parseMoment) ?: Instant.MIN }

/** A PNG of one solid colour picked from [name], as large as the query's width and height ask (else 240). */
fun Call.placeholder(name: String): Bytes {
    val width = query("width")?.toIntOrNull()?.coerceIn(1, 2000) ?: 240
    val height = query("height")?.toIntOrNull()?.coerceIn(1, 2000) ?: width
    // The golden ratio spreads the hues of similar names, such as "g1" and "g2", far apart.
    val rgb = Color.HSBtoRGB((name.hashCode() * 0.6180339887 % 1.0).toFloat(), 0.5f, 0.8f)
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, width, height, IntArray(width * height) { rgb }, 0, width) }
    return Bytes("image/png", ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
}

fun Router.publicRoutes() {
    get("api/termine") {
        mapOf("termine" to store.termine.sortedWith(compareBy({ it.text("datum") }, { it.text("uhrzeit") })))
    }

    get("api/spielplan") {
        val season = query("season") ?: store.currentSeason
        val games = store.games[season] ?: notFound("Die Saison $season gibt es nicht.")
        mapOf(
            "data" to games.sortedBy { LocalDateTime.parse(it.text("termin"), terminFormat) },
            "seasons" to store.seasons,
            "season" to season,
        )
    }

    get("api/spielplan/tabelle") {
        val team = query("team") ?: badRequest("Bitte eine Mannschaft angeben.")
        val season = query("season") ?: store.currentSeason
        val rows = store.tables[season]?.get(team) ?: notFound("Für $team gibt es in dieser Saison keine Tabelle.")
        mapOf("table" to mapOf("table" to mapOf("leagueTable" to rows)))
    }

    get("api/news") { mapOf("news" to store.visibleNews(public = true)) }
    get("api/config") { store.config }
    get("api/mannschaften") { mapOf("mannschaften" to store.mannschaften) }
    get("api/vereinsmeisterschaften") { mapOf("results" to store.meisterschaften) }
    get("api/spielsysteme") { mapOf("systems" to store.spielsysteme) }

    get("api/galerie") {
        val page = (query("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val perPage = (query("perPage")?.toIntOrNull() ?: 20).coerceIn(1, 100)
        val visible = store.gallery.filter { it.isPublic || user != null }.sortedByDescending { parseMoment(it.uploadedAt) ?: Instant.MIN }
        mapOf(
            "images" to visible.drop((page - 1) * perPage).take(perPage).map { it.toJson() },
            "pagination" to mapOf("page" to page, "perPage" to perPage, "total" to visible.size),
            "categories" to visible.map { it.album }.filter { it.isNotBlank() }.distinct(),
        )
    }

    post("api/galerie") {
        try {
            requireRole("admin", "vorstand", "newsletter")
            val parts = Multipart.parse(headers.getFirst("Content-Type"), body)
            val image = parts["image"]?.takeIf { it.data.isNotEmpty() } ?: badRequest("Bitte ein Bild auswählen.")
            val isJpeg = image.data.size > 2 && image.data[0] == 0xFF.toByte() && image.data[1] == 0xD8.toByte()
            if (!isJpeg && image.contentType?.startsWith("image/") != true) badRequest("Die Datei ist kein Bild.")
            val title = parts["title"]?.text?.trim().orEmpty()
            if (title.isEmpty()) badRequest("Bitte einen Titel eintragen.")
            store.gallery += GalleryImage(
                id = store.newId("g"), title = title, description = parts["description"]?.text?.trim().orEmpty(),
                isPublic = parts["isPublic"]?.text?.trim() != "false", uploadedAt = store.now().toString(),
                album = parts["category"]?.text?.trim().orEmpty(), bytes = image.data, contentType = image.contentType ?: "image/jpeg",
            )
            mapOf("success" to true, "message" to "Bild hochgeladen.")
        } catch (e: ApiError) {
            throw ApiError(e.status, e.message, mapOf("success" to false))
        }
    }

    // Images: an upload's stored bytes; the seed's gallery images, the portraits and the banner have none and get a placeholder.
    get("api/media/galerie/{id}") {
        val image = store.gallery.firstOrNull { it.id == param("id") } ?: notFound("Bild nicht gefunden.")
        if (image.bytes.isEmpty()) placeholder(image.id) else Bytes(image.contentType, image.bytes)
    }
    get("api/personen/{file}") { placeholder(param("file")) }
    get("images/{file}") { placeholder(param("file")) }

    post("api/kontakt") {
        val name = json.text("name")
        val email = json.text("email")
        val text = json.text("message")
        if (name.isEmpty() || email.isEmpty() || text.isEmpty()) badRequest("Bitte Name, E-Mail-Adresse und Nachricht ausfüllen.")
        if (!isEmail(email)) badRequest("Bitte geben Sie eine gültige E-Mail-Adresse ein.")
        store.contactRequests += ContactRequest(store.newId("k"), name, email, json.text("subject"), text, "offen", store.now().toString())
        message("Vielen Dank für Ihre Nachricht! Wir melden uns so bald wie möglich.")
    }

    get("api/newsletter/groups") { mapOf("groups" to store.newsletterGroups.map { it.toJson() }) }

    post("api/newsletter/subscribe") {
        val email = json.text("email")
        if (!isEmail(email)) badRequest("Bitte geben Sie eine gültige E-Mail-Adresse ein.")
        // Without a group the subscription goes to the first group, the general club news.
        val group = json.text("groupId").let { id ->
            if (id.isEmpty()) store.newsletterGroups.firstOrNull() else store.newsletterGroups.firstOrNull { it.id == id }
        } ?: notFound("Diese Newsletter-Gruppe gibt es nicht.")
        val existing = store.subscriptions.firstOrNull { it.groupId == group.id && it.email.equals(email, ignoreCase = true) }
        if (existing?.confirmed == true) conflict("Diese E-Mail-Adresse ist für „${group.name}“ bereits angemeldet.")
        val token = store.randomToken()
        val subscription = existing ?: Subscription(email, json.text("name"), group.id, false, null).also { store.subscriptions += it }
        subscription.token = token
        if (json.text("name").isNotEmpty()) subscription.name = json.text("name")
        store.mail(email, "Bitte bestätigen Sie Ihre Newsletter-Anmeldung",
            "Hallo${subscription.name.let { if (it.isEmpty()) "" else " $it" }},\n\nbitte bestätigen Sie Ihre Anmeldung zum Newsletter „${group.name}“:\n" +
                "https://club.example/newsletter/confirm?token=$token")
        message("Fast geschafft! Bitte bestätigen Sie Ihre Anmeldung über den Link in der E-Mail.")
    }

    get("api/newsletter/confirm") {
        val token = query("token") ?: notFound("Der Bestätigungslink ist ungültig oder abgelaufen.")
        val subscription = store.subscriptions.firstOrNull { it.token == token } ?: notFound("Der Bestätigungslink ist ungültig oder abgelaufen.")
        subscription.confirmed = true
        subscription.token = null
        message("Newsletter-Anmeldung bestätigt.")
    }

    post("api/newsletter/unsubscribe") {
        val email = json.text("email")
        val groupId = json.text("groupId")
        val removed = store.subscriptions.removeIf { it.email.equals(email, ignoreCase = true) && (groupId.isEmpty() || it.groupId == groupId) }
        if (!removed) notFound("Für diese E-Mail-Adresse gibt es keine Newsletter-Anmeldung.")
        message("Sie wurden vom Newsletter abgemeldet.")
    }
}
