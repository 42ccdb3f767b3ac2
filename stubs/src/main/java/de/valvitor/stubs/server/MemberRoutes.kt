// Stand-in for the club's server: the member area (birthdays, internal news, directory, profile).
package de.valvitor.stubs.server

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** Active members: directory records and activated accounts. */
private fun ClubStore.activeMembers() = persons.filter { it.active }

/** A member as the directory shows it to the viewer; hidden fields are blank unless the viewer may see them. */
private fun Person.asMember(viewer: Person): Map<String, Any?> {
    val seesAll = viewer.id == id || viewer.roles.any { it == "admin" || it == "vorstand" }
    return mapOf(
        "id" to id, "name" to name,
        "email" to if (showEmail || seesAll) email else "",
        "phone" to if (showPhone || seesAll) phone else "",
        "address" to if (showAddress || seesAll) address else "",
        "birthDate" to if (showBirthday || seesAll) birthDate else "",
        "mannschaftsspieler" to mannschaftsspieler,
    )
}

private fun Person.profile() = mapOf(
    "name" to name, "email" to email, "phone" to phone, "address" to address, "birthDate" to birthDate,
    "showEmail" to showEmail, "showPhone" to showPhone, "showAddress" to showAddress, "showBirthday" to showBirthday,
)

private fun checkBirthDate(text: String) {
    if (text.isNotEmpty() && runCatching { LocalDate.parse(text) }.isFailure) badRequest("Das Geburtsdatum muss die Form JJJJ-MM-TT haben.")
}

fun Router.memberRoutes() {
    get("api/intern/geburtstage") {
        signedIn()
        val today = store.today()
        val birthdays = store.activeMembers().filter { it.showBirthday }.mapNotNull { person ->
            val born = runCatching { LocalDate.parse(person.birthDate) }.getOrNull() ?: return@mapNotNull null
            var next = born.withYear(today.year)
            if (next.isBefore(today)) next = born.withYear(today.year + 1)
            val inDays = ChronoUnit.DAYS.between(today, next).toInt()
            if (inDays >= 28) null
            else mapOf("name" to person.name, "dayMonth" to "%02d.%02d.".format(born.dayOfMonth, born.monthValue), "inDays" to inDays)
        }
        mapOf("birthdays" to birthdays.sortedBy { it["inDays"] as Int })
    }

    get("api/intern/news") {
        signedIn()
        mapOf("news" to store.visibleNews(public = false))
    }

    get("api/intern/mitglieder") {
        val viewer = signedIn()
        mapOf("members" to store.activeMembers().sortedBy { it.name.lowercase() }.map { it.asMember(viewer) })
    }

    post("api/intern/mitglieder") {
        requireRole("admin", "vorstand")
        val name = json.text("name")
        if (name.isEmpty()) badRequest("Bitte einen Namen eintragen.")
        val email = json.text("email")
        if (email.isNotEmpty() && !isEmail(email)) badRequest("Bitte geben Sie eine gültige E-Mail-Adresse ein.")
        checkBirthDate(json.text("birthDate"))
        val id = json.text("id")
        val person = if (id.isEmpty()) Person(store.newId("m"), name, email).also { store.persons += it } else store.person(id)
        if (person.hasAccount && store.persons.any { it !== person && it.hasAccount && it.email.equals(email, ignoreCase = true) }) {
            conflict("Diese E-Mail-Adresse gehört bereits zu einem anderen Konto.")
        }
        person.name = name
        person.email = email
        person.phone = json.text("phone")
        person.address = json.text("address")
        person.birthDate = json.text("birthDate")
        person.mannschaftsspieler = json.bool("mannschaftsspieler") ?: false
        message(if (id.isEmpty()) "Mitglied angelegt." else "Mitglied gespeichert.", "id" to person.id)
    }

    post("api/intern/mitglieder/import") {
        requireRole("admin", "vorstand")
        val rows = (jsonValue as? List<*> ?: badRequest("Eine Liste von Mitgliedern wird erwartet.")).filterIsInstance<Map<String, Any?>>()
        var count = 0
        rows.filter { it.text("name").isNotEmpty() }.forEach { row ->
            store.persons += Person(
                store.newId("m"), row.text("name"), row.text("email"), row.text("phone"), row.text("address"),
                row.text("birthDate").takeIf { runCatching { LocalDate.parse(it) }.isSuccess }.orEmpty(),
            )
            count++
        }
        message("$count Mitglieder importiert.")
    }

    delete("api/intern/mitglieder/{id}") {
        requireRole("admin", "vorstand")
        val person = store.person(param("id"))
        store.persons.remove(person)
        store.passkeys.removeIf { it.userId == person.id }
        message("${person.name} wurde gelöscht.")
    }

    post("api/intern/mitglieder/{id}/mannschaftsspieler") {
        requireRole("admin", "vorstand", "trainer")
        val person = store.person(param("id"))
        person.mannschaftsspieler = !person.mannschaftsspieler
        message(
            if (person.mannschaftsspieler) "${person.name} ist jetzt Mannschaftsspieler." else "${person.name} ist kein Mannschaftsspieler mehr.",
            "mannschaftsspieler" to person.mannschaftsspieler,
        )
    }

    get("api/intern/profil") { signedIn().profile() }

    put("api/intern/profil") {
        val person = signedIn()
        val body = json
        val name = body.str("name")?.trim() ?: person.name
        val email = body.str("email")?.trim() ?: person.email
        if (name.isEmpty()) badRequest("Bitte einen Namen eintragen.")
        if (!isEmail(email)) badRequest("Bitte geben Sie eine gültige E-Mail-Adresse ein.")
        body.str("birthDate")?.let { checkBirthDate(it.trim()) }
        if (store.persons.any { it !== person && it.hasAccount && it.email.equals(email, ignoreCase = true) }) {
            conflict("Diese E-Mail-Adresse gehört bereits zu einem anderen Konto.")
        }
        val newPassword = body.str("newPassword").orEmpty()
        if (newPassword.isNotEmpty()) {
            if (!store.checkPassword(person, body.str("currentPassword").orEmpty())) badRequest("Das aktuelle Passwort ist falsch.")
            if (newPassword.length < 8) badRequest("Das neue Passwort muss mindestens 8 Zeichen lang sein.")
            person.passwordHash = store.hashPassword(newPassword)
        }
        person.name = name
        person.email = email
        body.str("phone")?.let { person.phone = it.trim() }
        body.str("address")?.let { person.address = it.trim() }
        body.str("birthDate")?.let { person.birthDate = it.trim() }
        body.bool("showEmail")?.let { person.showEmail = it }
        body.bool("showPhone")?.let { person.showPhone = it }
        body.bool("showAddress")?.let { person.showAddress = it }
        body.bool("showBirthday")?.let { person.showBirthday = it }
        message("Profil gespeichert.")
    }
}
