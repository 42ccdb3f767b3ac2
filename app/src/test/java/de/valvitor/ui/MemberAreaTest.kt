/*
 * Signs in with different accounts and checks the member area: visible birthdays, the member
 * directory with its search and the board's edit, mark, delete and import actions, internal news,
 * profile changes with their validation messages, and a passkey added and then used to sign in.
 * What each test expects depends on the account it signs in with, because the board sees fields
 * and actions that a plain member does not.
 */
package de.valvitor.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import de.valvitor.AppTest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class MemberAreaTest : AppTest() {
    @Test
    fun theMemberAreaShowsTheVisibleBirthdays() {
        signIn("mitglied@htc.example")
        waitForText("Viktor Vorstand")
        scrollTo("in 5 Tagen").assertIsDisplayed()
        scrollTo("Erika Beispiel").assertIsDisplayed()
        scrollTo("in 20 Tagen").assertIsDisplayed()
        // Tom hides his birthday.
        assertAbsent("Tom Trainer")
    }

    @Test
    fun theDirectorySearchesAndHidesWhatMembersHide() {
        signIn("mitglied@htc.example")
        clickText("Kontaktdaten der Vereinsmitglieder")
        waitForText("Lena Probe")
        // Lena shows no e-mail address to other members; a plain member may not edit.
        assertAbsent("lena.probe@mail.example")
        assertAbsent("Bearbeiten")
        // The search narrows the list to matching members, so Lena drops out. A term that matches
        // nobody shows the empty-list message instead.
        typeInto("Suchen", "muster")
        waitForText("hans.muster@mail.example")
        assertAbsent("Lena Probe")
        typeInto("Suchen", "niemand")
        waitForText("Keine Mitglieder gefunden.")
    }

    @Test
    fun theBoardEditsMarksDeletesAndImportsMembers() {
        signIn("vorstand@htc.example")
        clickText("Kontaktdaten der Vereinsmitglieder")
        // The board sees hidden fields too.
        waitForText("lena.probe@mail.example")
        typeInto("Suchen", "Karl")
        // The search for Karl leaves one member, so the single Bearbeiten button belongs to him.
        clickButton("Bearbeiten")
        typeInto("Telefon", "069 1234567")
        clickButton("Speichern")
        waitForText("069 1234567")
        // The toggle is the member's mark. waitUntil keeps retrying assertIsOn for up to 10 000
        // ms, so the switch may turn on some time after the click.
        compose.onNode(isToggleable()).performClickAndWait()
        compose.waitUntil(10_000) { runCatching { compose.onNode(isToggleable()).assertIsOn() }.isSuccess }
        // Deleting Karl, the only search hit, leaves the filtered list empty.
        clickButton("Löschen")
        waitForText("Keine Mitglieder gefunden.")
        // The import field takes one semicolon-separated line per member, in the order its label
        // gives. Here phone and address are left empty and the birth date is written year first.
        typeInto("Import: Name;E-Mail;Telefon;Adresse;Geburtsdatum je Zeile", "Ida Import;ida@mail.example;;;1995-02-03")
        clickButton("Importieren")
        typeInto("Suchen", "Ida")
        waitForText("ida@mail.example")
    }

    @Test
    fun theMemberNewsShowTheInternalNews() {
        signIn("trainer@htc.example")
        clickText("Neuigkeiten und Ankündigungen")
        waitForText("Protokoll der Vorstandssitzung")
        scrollTo("Mannschaftsmeldung für die Rückrunde").assertIsDisplayed()
        assertAbsent("Neue Vereinstrikots")
    }

    @Test
    fun aProfileChangeIsKept() {
        signIn("newsletter@htc.example")
        clickText("Persönliche Daten und Passwort verwalten")
        waitForText("Profil speichern")
        typeInto("Telefon", "0171 999")
        // A four-character new password draws three messages at once: too short, no matching
        // repetition and no current password. Saving succeeds only after the field is emptied
        // again.
        typeInto("Neues Passwort", "kurz")
        clickButton("Profil speichern")
        waitForText("Das Passwort muss mindestens 8 Zeichen lang sein.")
        scrollTo("Die Passwörter stimmen nicht überein.").assertIsDisplayed()
        scrollTo("Bitte geben Sie Ihr aktuelles Passwort ein.").assertIsDisplayed()
        typeInto("Neues Passwort", "")
        clickButton("Profil speichern")
        waitForText("Profil gespeichert.")
        // Leaving the profile and opening it again reloads it, so the phone number showing up
        // proves the change was kept.
        clickText("Zurück")
        clickText("Persönliche Daten und Passwort verwalten")
        waitForText("0171 999")
    }

    @Test
    fun aPasskeyAddedOnTheProfileSignsInAndCanBeRemoved() {
        signIn("mitglied@htc.example")
        clickText("Persönliche Daten und Passwort verwalten")
        // Adding a passkey goes through the device's passkey provider; the new entry is then
        // listed under the name Android-App.
        clickButton("Passkey hinzufügen")
        waitForText("Passkey hinzugefügt.")
        scrollTo("Android-App").assertIsDisplayed()
        // Signed out, the passkey alone signs in again.
        clickText("Zurück")
        clickText("Zurück")
        clickText("Anmelden")
        // Abmelden on the account page ends the session but keeps the passkey on the device for
        // the next sign-in.
        clickButton("Abmelden")
        clickButton("Mit Passkey anmelden")
        waitForText("Alles Wichtige für Vereinsmitglieder.")
        clickText("Persönliche Daten und Passwort verwalten")
        waitForText("Zuletzt genutzt")
        // Removing the only passkey leaves the profile showing its no-passkey message.
        clickButton("Entfernen")
        waitForText("Noch kein Passkey hinterlegt.")
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    fun theApiPageExplainsTheTokens() {
        signIn("mitglied@htc.example")
        clickText("API-Dokumentation")
        waitForText("Authorization: Bearer")
    }
}
