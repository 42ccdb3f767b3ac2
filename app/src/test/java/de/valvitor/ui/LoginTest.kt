package de.valvitor.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import de.valvitor.AppTest
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class LoginTest : AppTest() {
    /** The stand-in server's HTTP status for a sign-in with these credentials. */
    private fun serverSignIn(email: String, password: String): Int {
        val connection = URL(System.getProperty("valvitor.apiBaseUrl") + "api/auth/login").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write("""{"email":"$email","password":"$password"}""".toByteArray()) }
        return connection.responseCode
    }

    private fun openLogin() {
        waitForText("Anmelden")
        clickText("Anmelden")
        waitForText("E-Mail-Adresse")
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    fun signingInShowsTheMemberAreaTheRolesMenuAndTheName() {
        signIn("admin@htc.example")
        // The shared header now offers Intern and, for an admin, the CMS branch.
        waitForText("Intern")
        waitForText("CMS")
        scrollTo("Mitgliederliste").assertIsDisplayed()
        // "Anmelden" while signed in shows who is signed in.
        clickText("Anmelden")
        waitForText("Anna Admin")
        scrollTo("Abmelden").assertIsDisplayed()
    }

    @Test
    fun theStoredSessionOutlivesExpiredTokensAndANewStart() {
        signIn("trainer@htc.example")
        club.expireAccessTokens()
        compose.activityRule.scenario.recreate()
        // Back on the home screen the header is restored through the refresh token: a trainer sees CMS.
        clickText("Zurück")
        waitForText("CMS")
        clickText("Anmelden")
        waitForText("Tom Trainer")
    }

    @Test
    fun signingOutForgetsTheSession() {
        signIn("mitglied@htc.example")
        clickText("Zurück")
        clickText("Anmelden")
        waitForText("Mia Mitglied")
        clickButton("Abmelden")
        waitForText("Sie wurden abgemeldet.")
        // Opened again, the login screen finds no session to restore.
        clickText("Zurück")
        openLogin()
        assertAbsent("Mia Mitglied")
    }

    @Test
    fun aRegistrationWaitsForActivation() {
        openLogin()
        clickText("Neuanmeldung starten")
        typeInto("Name *", "Rita Neumann")
        typeInto("E-Mail-Adresse *", "rita@mail.example")
        typeInto("Geburtsdatum * (JJJJ-MM-TT)", "1990-04-01")
        typeInto("Passwort *", "kurz")
        typeInto("Passwort wiederholen *", "kurz")
        clickButton("Registrierung beantragen")
        waitForText("Das Passwort muss mindestens 8 Zeichen lang sein.")
        typeInto("Passwort *", "geheim123")
        typeInto("Passwort wiederholen *", "geheim123")
        clickButton("Registrierung beantragen")
        waitForText("Vielen Dank für Ihre Registrierung!")
        // The server stores the account, but refuses it until the club activates it.
        assertEquals(403, serverSignIn("rita@mail.example", "geheim123"))
    }

    @Test
    fun aPasswordResetMailsATemporaryPasswordThatSignsIn() {
        openLogin()
        clickText("Passwort vergessen")
        typeInto("E-Mail-Adresse", "vorstand@htc.example")
        clickButton("Passwort zurücksetzen")
        waitForText("Falls ein Konto mit dieser E-Mail-Adresse existiert")
        val mail = club.outbox.last()
        assertEquals("vorstand@htc.example", mail.to)
        // The old password stops working; the mailed one signs in through the login screen.
        assertEquals(401, serverSignIn("vorstand@htc.example", "tischtennis1"))
        clickText("Zurück zur Anmeldung")
        typeInto("E-Mail-Adresse", "vorstand@htc.example")
        typeInto("Passwort", mail.body.substringAfter("lautet: ").substringBefore("\n"))
        clickButton("Anmelden")
        waitForText("Alles Wichtige für Vereinsmitglieder.")
    }

    @Test
    fun wrongInputShowsTheCodesOwnMessages() {
        openLogin()
        typeInto("E-Mail-Adresse", "mitglied@htc")
        clickButton("Anmelden")
        waitForText("Bitte geben Sie eine gültige E-Mail-Adresse ein.")
        waitForText("Bitte geben Sie Ihr Passwort ein.")
        typeInto("E-Mail-Adresse", "mitglied@htc.example")
        typeInto("Passwort", "falsch")
        clickButton("Anmelden")
        waitForText("Anmeldung fehlgeschlagen. Bitte prüfen Sie Ihre Zugangsdaten.")
        // An account not yet activated is refused as well.
        typeInto("E-Mail-Adresse", "neu@htc.example")
        typeInto("Passwort", "tischtennis1")
        assertAbsent("Anmeldung fehlgeschlagen")
        clickButton("Anmelden")
        waitForText("Anmeldung fehlgeschlagen. Bitte prüfen Sie Ihre Zugangsdaten.")
        clickText("Passwort vergessen")
        typeInto("E-Mail-Adresse", "niemand@")
        clickButton("Passwort zurücksetzen")
        waitForText("Bitte eine gültige E-Mail-Adresse eingeben.")
    }
}
