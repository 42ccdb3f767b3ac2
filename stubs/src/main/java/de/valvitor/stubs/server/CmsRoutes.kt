// Stand-in for the club's server: the CMS (config, users, contact requests, newsletters, news, diagnostics).
package de.valvitor.stubs.server

import java.time.temporal.ChronoUnit

private val NEWSLETTER_ROLES = arrayOf("admin", "vorstand", "newsletter")
private val CONTACT_ROLES = arrayOf("admin", "vorstand", "trainer")
private const val RESET_RETENTION_HOURS = 72L

private fun ClubStore.group(id: String) = newsletterGroups.firstOrNull { it.id == id } ?: notFound("Newsletter-Gruppe nicht gefunden.")
private fun ClubStore.newsletter(id: String) = newsletters.firstOrNull { it.id == id } ?: notFound("Newsletter nicht gefunden.")
private fun ClubStore.contactRequest(id: String) = contactRequests.firstOrNull { it.id == id } ?: notFound("Kontaktanfrage nicht gefunden.")

fun Router.cmsRoutes() {
    put("api/cms/config") {
        requireRole("admin")
        val config = json
        val sections = config.obj("homepage")?.objects("sections").orEmpty()
        if (sections.any { it.text("id").isEmpty() }) badRequest("Jeder Startseiten-Bereich braucht eine id.")
        store.config = config
        store.config
    }

    // Users
    get("api/cms/users") {
        requireRole("admin")
        mapOf("users" to store.persons.filter { it.hasAccount }.map { it.cmsUser() })
    }

    put("api/cms/users/{id}/roles") {
        requireRole("admin")
        val person = store.accountById(param("id"))
        val roles = (json["roles"] as? List<*> ?: badRequest("Die Rollen fehlen.")).map { it.toString() }
        roles.firstOrNull { it !in KNOWN_ROLES }?.let { badRequest("Unbekannte Rolle: $it") }
        person.roles = roles.distinct()
        message("Rollen von ${person.name} gespeichert.")
    }

    put("api/cms/users/{id}/active") {
        requireRole("admin")
        val person = store.accountById(param("id"))
        val active = json.bool("active") ?: badRequest("Bitte active angeben.")
        val wasActive = person.active
        person.active = active
        if (active && !wasActive) {
            store.mail(person.email, "Ihr Konto ist freigeschaltet",
                "Hallo ${person.name},\n\nIhr Konto beim Harheimer TC wurde freigeschaltet. Sie können sich jetzt in der App anmelden.")
        }
        if (!active) {
            store.accessTokens.values.removeIf { it.userId == person.id }
            store.refreshTokens.values.removeIf { it.userId == person.id }
        }
        message(if (active) "${person.name} ist freigeschaltet." else "${person.name} ist gesperrt.")
    }

    post("api/cms/users/{id}/invite") {
        requireRole("admin")
        val person = store.accountById(param("id"))
        store.mail(person.email, "Einladung in die App des Harheimer TC",
            "Hallo ${person.name},\n\nSie sind eingeladen, die App des Harheimer TC zu nutzen. Melden Sie sich mit Ihrer E-Mail-Adresse an:\n" +
                "https://club.example/login")
        message("Einladung an ${person.email} gesendet.")
    }

    // Contact requests
    get("api/cms/contact-requests") {
        requireRole(*CONTACT_ROLES)
        mapOf("requests" to store.contactRequests.sortedByDescending { parseMoment(it.createdAt) }.map { it.toJson() })
    }

    post("api/cms/contact-requests/{id}/reply") {
        requireRole(*CONTACT_ROLES)
        val request = store.contactRequest(param("id"))
        val reply = json.text("message")
        if (reply.isEmpty()) badRequest("Bitte eine Antwort eingeben.")
        request.reply = reply
        request.status = "erledigt"
        store.mail(request.email, "Re: ${request.subject.ifEmpty { "Ihre Anfrage" }}", reply)
        message("Antwort an ${request.email} gesendet.")
    }

    post("api/cms/contact-requests/{id}/toggle-status") {
        requireRole(*CONTACT_ROLES)
        val request = store.contactRequest(param("id"))
        request.status = if (request.status == "erledigt") "offen" else "erledigt"
        message("Status ist jetzt „${request.status}“.", "status" to request.status)
    }

    // Newsletters
    get("api/cms/newsletters") {
        requireRole(*NEWSLETTER_ROLES)
        mapOf("newsletters" to store.newsletters.sortedByDescending { parseMoment(it.createdAt) }.map { it.toJson() })
    }

    post("api/cms/newsletters") {
        requireRole(*NEWSLETTER_ROLES)
        val subject = json.text("subject")
        if (subject.isEmpty()) badRequest("Bitte einen Betreff eintragen.")
        val groupId = json.text("groupId").ifEmpty { null }?.also { store.group(it) }
        val newsletter = Newsletter(store.newId("n"), subject, json.str("content").orEmpty(), groupId, "entwurf", store.now().toString())
        store.newsletters += newsletter
        message("Entwurf gespeichert.", "id" to newsletter.id)
    }

    patch("api/cms/newsletters/{id}") {
        requireRole(*NEWSLETTER_ROLES)
        val newsletter = store.newsletter(param("id"))
        if (newsletter.status == "versendet") conflict("Ein versendeter Newsletter kann nicht mehr geändert werden.")
        val patch = json
        if ("subject" in patch && patch.text("subject").isEmpty()) badRequest("Bitte einen Betreff eintragen.")
        if ("groupId" in patch) patch.text("groupId").ifEmpty { null }?.let { store.group(it) }
        if ("subject" in patch) newsletter.subject = patch.text("subject")
        if ("content" in patch) newsletter.content = patch.str("content").orEmpty()
        if ("groupId" in patch) newsletter.groupId = patch.text("groupId").ifEmpty { null }
        message("Newsletter gespeichert.")
    }

    post("api/cms/newsletters/{id}/send") {
        requireRole(*NEWSLETTER_ROLES)
        val newsletter = store.newsletter(param("id"))
        if (newsletter.status == "versendet") conflict("Dieser Newsletter wurde bereits versendet.")
        val recipients = store.subscriptions.filter { it.confirmed && (newsletter.groupId == null || it.groupId == newsletter.groupId) }
            .distinctBy { it.email.lowercase() }
        recipients.forEach {
            store.mail(it.email, newsletter.subject, newsletter.content + "\n\n--\nAbmelden: https://club.example/newsletter/abmelden")
        }
        newsletter.status = "versendet"
        newsletter.sentAt = store.now().toString()
        message("Newsletter an ${recipients.size} Empfänger versendet.", "recipients" to recipients.size)
    }

    delete("api/cms/newsletters/{id}") {
        requireRole(*NEWSLETTER_ROLES)
        store.newsletters.remove(store.newsletter(param("id")))
        message("Newsletter gelöscht.")
    }

    // Newsletter groups
    get("api/cms/newsletter-groups") {
        requireRole(*NEWSLETTER_ROLES)
        mapOf("groups" to store.newsletterGroups.map { it.toJson() })
    }

    post("api/cms/newsletter-groups") {
        requireRole(*NEWSLETTER_ROLES)
        val name = json.text("name")
        if (name.isEmpty()) badRequest("Bitte einen Namen eintragen.")
        val group = NewsletterGroup(store.newId("ng"), name, json.text("description"), json.str("targetAudience")?.trim())
        store.newsletterGroups += group
        message("Gruppe „$name“ angelegt.", "id" to group.id)
    }

    patch("api/cms/newsletter-groups/{id}") {
        requireRole(*NEWSLETTER_ROLES)
        val group = store.group(param("id"))
        val patch = json
        if ("name" in patch && patch.text("name").isEmpty()) badRequest("Bitte einen Namen eintragen.")
        if ("name" in patch) group.name = patch.text("name")
        if ("description" in patch) group.description = patch.text("description")
        if ("targetAudience" in patch) group.targetAudience = patch.str("targetAudience")?.trim()
        message("Gruppe gespeichert.")
    }

    delete("api/cms/newsletter-groups/{id}") {
        requireRole(*NEWSLETTER_ROLES)
        val group = store.group(param("id"))
        store.newsletterGroups.remove(group)
        store.subscriptions.removeIf { it.groupId == group.id }
        message("Gruppe „${group.name}“ gelöscht.")
    }

    // News
    get("api/cms/news") {
        requireRole("admin")
        mapOf("news" to store.news.newestFirst().map { it.toJson() })
    }

    post("api/cms/news") {
        val author = requireRole("admin")
        val title = json.text("title")
        if (title.isEmpty()) badRequest("Bitte einen Titel eintragen.")
        val expiresAt = json.text("expiresAt").ifEmpty { null }
        if (expiresAt != null && parseMoment(expiresAt) == null) badRequest("Das Ablaufdatum ist ungültig.")
        val id = json.int("id")
        val now = store.now().toString()
        val item = if (id == null) {
            News((store.news.maxOfOrNull { it.id } ?: 0) + 1, title, "", true, false, null, author.name, now, null).also { store.news += it }
        } else {
            store.news.firstOrNull { it.id == id }?.also { it.updated = now } ?: notFound("News nicht gefunden.")
        }
        item.title = title
        item.content = json.str("content").orEmpty()
        item.isPublic = json.bool("isPublic") ?: true
        item.isHidden = json.bool("isHidden") ?: false
        item.expiresAt = expiresAt
        message(if (id == null) "News angelegt." else "News gespeichert.", "id" to item.id)
    }

    delete("api/cms/news/{id}") {
        requireRole("admin")
        val id = param("id").toIntOrNull()
        if (!store.news.removeIf { it.id == id }) notFound("News nicht gefunden.")
        message("News gelöscht.")
    }

    // Password-reset diagnostics
    get("api/cms/password-reset-diagnostics") {
        requireRole("admin")
        val cutoff = store.now().minus(RESET_RETENTION_HOURS, ChronoUnit.HOURS)
        store.resetAttempts.removeIf { it.requestedAt.isBefore(cutoff) }
        val term = query("email")?.trim()
        val failedOnly = query("failedOnly")?.toBoolean() ?: false
        val attempts = store.resetAttempts.filter { attempt ->
            (term == null || attempt.email.contains(term, ignoreCase = true) ||
                store.account(attempt.email)?.name?.contains(term, ignoreCase = true) == true) && !(failedOnly && attempt.success)
        }
        val matchingUsers = if (term == null) emptyList() else store.persons.filter {
            it.hasAccount && (it.email.contains(term, ignoreCase = true) || it.name.contains(term, ignoreCase = true))
        }
        mapOf(
            "attempts" to attempts.sortedByDescending { it.requestedAt }.map { it.toJson() },
            "matchingUsers" to matchingUsers.map { it.cmsUser() },
            "retentionHours" to RESET_RETENTION_HOURS.toInt(),
            "searchedEmail" to term,
        )
    }

    put("api/cms/vereinsmeisterschaften") {
        requireRole("admin")
        val results = json["results"] as? List<*> ?: badRequest("Die Ergebnisliste fehlt.")
        @Suppress("UNCHECKED_CAST")
        store.meisterschaften = results.map { meisterschaft(it as? Map<String, Any?> ?: badRequest("Ungültiges Ergebnis.")) }
        message("Vereinsmeisterschaften gespeichert.")
    }
}
