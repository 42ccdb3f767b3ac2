// Stand-in for the club's server: sign-in, sessions, password reset and registration.
package de.valvitor.stubs.server

fun Router.authRoutes() {
    post("api/auth/login") {
        val person = store.account(json.text("email"))
        if (person == null || !store.checkPassword(person, json.str("password").orEmpty())) {
            throw ApiError(401, "E-Mail-Adresse oder Passwort ist falsch.")
        }
        if (!person.active) throw ApiError(403, "Ihr Konto ist noch nicht freigeschaltet. Bitte warten Sie auf die Freigabe durch den Verein.")
        store.issueTokens(person)
    }

    post("api/auth/logout") {
        json.str("refreshToken")?.let { store.refreshTokens.remove(it) }
        bearer?.let { store.accessTokens.remove(it) }
        message("Sie wurden abgemeldet.")
    }

    get("api/auth/status") {
        val person = user ?: return@get mapOf("isLoggedIn" to false)
        mapOf("isLoggedIn" to true, "roles" to person.roles, "user" to person.authUser())
    }

    post("api/auth/refresh") {
        val token = json.text("refreshToken")
        val entry = store.refreshTokens[token] ?: throw ApiError(401, "Die Sitzung ist abgelaufen. Bitte melden Sie sich neu an.")
        val person = store.persons.firstOrNull { it.id == entry.userId && it.hasAccount && it.active }
            ?: throw ApiError(401, "Die Sitzung ist abgelaufen. Bitte melden Sie sich neu an.")
        store.refreshTokens.remove(token)
        store.issueTokens(person, entry.sessionId)
    }

    post("api/auth/reset-password") {
        val email = json.text("email")
        if (email.isEmpty()) badRequest("Bitte geben Sie Ihre E-Mail-Adresse ein.")
        val person = store.account(email)
        val reason = when {
            person == null -> "Unbekannte E-Mail-Adresse"
            !person.active -> "Konto nicht freigeschaltet"
            else -> "Temporäres Passwort versendet"
        }
        val success = person?.active == true
        store.resetAttempts += ResetAttempt(email, store.now(), success, reason)
        if (success) {
            // The old password stops working: the account signs in with the mailed one.
            val temporary = store.randomToken(9)
            person!!.passwordHash = store.hashPassword(temporary)
            store.mail(person.email, "Passwort zurücksetzen",
                "Hallo ${person.name},\n\nIhr temporäres Passwort lautet: $temporary\n\n" +
                    "Bitte ändern Sie es nach der Anmeldung in Ihrem Profil.")
        }
        message("Falls ein Konto mit dieser E-Mail-Adresse existiert, haben wir Ihnen ein temporäres Passwort geschickt.")
    }

    post("api/auth/register") {
        val name = json.text("name")
        val email = json.text("email")
        val password = json.str("password").orEmpty()
        val birthDate = json.text("birthDate")
        if (name.isEmpty() || email.isEmpty() || password.isBlank() || birthDate.isEmpty()) badRequest("Bitte füllen Sie alle Pflichtfelder aus.")
        if (!isEmail(email)) badRequest("Bitte geben Sie eine gültige E-Mail-Adresse ein.")
        if (password.length < 8) badRequest("Das Passwort muss mindestens 8 Zeichen lang sein.")
        if (parseMoment(birthDate) == null) badRequest("Bitte geben Sie ein gültiges Geburtsdatum ein.")
        if (store.account(email) != null) conflict("Für diese E-Mail-Adresse gibt es bereits ein Konto.")
        store.persons += Person(
            id = store.newId("u"), name = name, email = email, phone = json.text("phone"), birthDate = birthDate,
            showPhone = false, showAddress = false, showBirthday = json.obj("visibility")?.bool("birthdayPublic") ?: false,
            passwordHash = store.hashPassword(password), active = false,
        )
        message("Vielen Dank für Ihre Registrierung! Ihr Konto wird geprüft und von einem Administrator freigeschaltet.")
    }
}
