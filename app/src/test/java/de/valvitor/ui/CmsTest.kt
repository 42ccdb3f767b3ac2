package de.valvitor.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import de.valvitor.AppTest
import de.valvitor.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CmsTest : AppTest() {
    /** Signs in, goes back to the home screen and opens the CMS through its compact "CMS" link, then [page]. */
    private fun openCms(email: String, page: String? = null) {
        signIn(email)
        clickText("Zurück")
        tap("CMS")
        // The overview's heading confirms that the CMS has loaded before any page button is
        // clicked.
        waitForText("Inhalte und Verwaltung des Vereins")
        // With page null the test stays on the overview, as the trainer test does.
        page?.let { clickButton(it) }
    }

    /** Closes the app and starts it again, on its home screen with fresh data, for [check]. */
    private fun startAgain(check: () -> Unit) {
        // The rule's scenario is closed first, so check runs against a newly launched MainActivity
        // that loads its data again; use closes that second scenario when check returns or throws.
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use { check() }
    }

    /**
     * Types into the last editable field with this label, for pages that repeat a label once per
     * entry; with no such field the index is -1 and the lookup fails.
     */
    private fun typeIntoLast(label: String, text: String) {
        val fields = compose.onAllNodes(hasSetTextAction() and hasText(label))
        // A failed scroll is ignored and the text is still replaced.
        fields[fields.fetchSemanticsNodes().size - 1].apply { runCatching { performScrollTo() } }.performTextReplacement(text)
    }

    @Test
    fun theOverviewOffersWhatTheRoleMayDoAndTheServerRefusesTheRest() {
        // A trainer's overview lacks the user and newsletter pages but still offers contact
        // requests.
        openCms("trainer@htc.example")
        assertAbsent("Benutzer")
        assertAbsent("Newsletter")
        clickButton("Kontaktanfragen")
        waitForText("Jana Beispiel")
        // The page's view model also asks for the admin sections: the server refuses them, the page leaves them out.
        assertAbsent("Berechtigung")
        // Asked directly with the trainer's own token, the users endpoint answers with a refusal
        // message instead of data.
        val token = accessToken("trainer@htc.example")
        assertEquals("Dafür fehlt Ihnen die Berechtigung.", clubApi("api/cms/users", token = token)["message"])
    }

    @Test
    fun theHomepageDefaultsHideASectionForEveryVisitor() {
        openCms("admin@htc.example", "Startseite")
        waitForText("Deaktivierte Elemente")
        // The click on the Termine section in the disabled-elements list is saved as a server
        // default, so the fresh start below shows the news but not the board meeting.
        clickText("Kommende Termine")
        clickButton("Speichern")
        waitForText("Inhalt gespeichert.")
        startAgain {
            waitForText("Erste Mannschaft gewinnt das Spitzenspiel")
            assertAbsent("Vorstandssitzung")
        }
    }

    @Test
    fun pageContentsAreEditedAndShownOnTheClubPage() {
        openCms("admin@htc.example", "Inhalte")
        waitForText("Über uns")
        typeInto("Über uns", "<p>Wir spielen seit 1950 Tischtennis.</p>")
        clickButton("Speichern")
        waitForText("Inhalt gespeichert.")
        // seiten.ueberUns comes back as the stored HTML, so removeSurrounding strips the single
        // paragraph pair; any other markup would fail the comparison.
        assertEquals("Wir spielen seit 1950 Tischtennis.", clubApi("api/config").let { (it["seiten"] as Map<*, *>)["ueberUns"] }.toString().removeSurrounding("<p>", "</p>"))
    }

    @Test
    fun newsAreCreatedWithExpiryEditedHiddenInBulkAndDeleted() {
        openCms("admin@htc.example", "Inhalte")
        clickButton("News")
        clickButton("News erstellen")
        typeInto("Titel *", "Saisonabschluss")
        typeInto("Inhalt *", "<p>Grillen nach dem letzten Spiel.</p>")
        // The editor doesn't scroll and is cut off at the bottom of the small test screen: the
        // public checkbox (the first in the editor) and the expiry field are clicked through their actions.
        compose.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))[0].performSemanticsAction(SemanticsActions.OnClick)
        // The expiry field opens a DatePickerDialog and then a TimePickerDialog, each taken from
        // ShadowDialog.getLatestDialog and confirmed through its positive button.
        compose.onNode(hasText("Ablaufdatum (optional)") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2030, 5, 30) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waiting for idle lets the confirmed date reach the app before the time picker is looked
        // up as the latest dialog.
        compose.waitForIdle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(18, 0) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // DatePickerDialog counts months from zero, so updateDate(2030, 5, 30) is 30 June, and
        // with 18:00 the field shows 2030-06-30T18:00.
        waitForText("2030-06-30T18:00")
        clickButton("Speichern")
        waitForText("Erfolg")
        clickButton("OK")
        // The public news list is read without a token; the new item is found by its title, and
        // its expiresAt must begin with the chosen day.
        val created = (clubApi("api/news")["news"] as List<*>).map { it as Map<*, *> }.first { it["title"] == "Saisonabschluss" }
        assertTrue(created["expiresAt"].toString().startsWith("2030-06-30"))

        // A new start shows it on the home page; back in the CMS it is edited (the newest item is
        // listed first), hidden with the bulk action and deleted.
        startAgain {
            waitForText("Saisonabschluss")
            tap("CMS")
            clickButton("Inhalte")
            clickButton("News")
            clickText("Saisonabschluss")
            compose.onAllNodesWithText("Bearbeiten")[0].performClickAndWait()
            typeInto("Titel *", "Saisonabschluss 2030")
            clickButton("Speichern")
            clickButton("OK")
            waitForText("Saisonabschluss 2030")
            // The checkbox beside the renamed title selects that item for the bulk actions below.
            compose.onNode(isToggleable() and hasAnySibling(hasText("Saisonabschluss 2030"))).performClickAndWait()
            clickButton("Ausblenden")
            waitForText("Bulk-Update abgeschlossen.")
            clickButton("OK")
            // Once hidden, no item whose title starts with Saisonabschluss remains in the public
            // list.
            assertTrue((clubApi("api/news")["news"] as List<*>).none { (it as Map<*, *>)["title"].toString().startsWith("Saisonabschluss") })
            // Still selected: delete it with the bulk action (the row with "Einblenden", whose last
            // button the small test screen cuts off, hence the click through its action).
            scrollTo(hasText("Löschen") and hasAnySibling(hasText("Einblenden"))).performSemanticsAction(SemanticsActions.OnClick)
            compose.waitForIdle()
            waitForText("Möchten Sie die ausgewählten News wirklich löschen?")
            clickButton("Löschen")
            waitForText("Bulk-Löschung abgeschlossen.")
        }
        // The CMS list, read with an admin token, must lack the deleted item while still holding a
        // seeded one.
        val token = accessToken("admin@htc.example")
        val titles = (clubApi("api/cms/news", token = token)["news"] as List<*>).map { (it as Map<*, *>)["title"] }
        assertTrue("Saisonabschluss 2030" !in titles && "Erste Mannschaft gewinnt das Spitzenspiel" in titles)
    }

    @Test
    fun bulkActionsReportTheNewsThatAnotherAdminDeletedMeanwhile() {
        openCms("admin@htc.example", "Inhalte")
        clickButton("News")
        // Both items are selected in the app before either is deleted on the server.
        listOf("Protokoll der Vorstandssitzung", "Mannschaftsmeldung für die Rückrunde").forEach { title ->
            waitForText(title)
            compose.onNode(isToggleable() and hasAnySibling(hasText(title))).performClickAndWait()
        }
        // Another admin deletes the selected items one by one; each bulk action then reports the one it couldn't save.
        val token = accessToken("admin@htc.example")
        // Item 7 is deleted outside the app; the bulk hide then reports the missing entry instead
        // of the success message.
        clubApi("api/cms/news/7", token = token, httpMethod = "DELETE")
        clickButton("Ausblenden")
        waitForText("Eintrag nicht gefunden.")
        assertAbsent("Bulk-Update abgeschlossen.")
        // The hide still reached item 8, so a bulk update keeps the changes it could make.
        assertEquals(true, (clubApi("api/cms/news", token = token)["news"] as List<*>).map { it as Map<*, *> }.single { it["id"] == 8 }["isHidden"])
        // With item 8 deleted as well, no selected item is left on the server, and each later bulk
        // action reports not found.
        clubApi("api/cms/news/8", token = token, httpMethod = "DELETE")
        clickButton("Als öffentlich markieren")
        waitForText("Eintrag nicht gefunden.")
        assertAbsent("Bulk-Update abgeschlossen.")
        scrollTo(hasText("Löschen") and hasAnySibling(hasText("Einblenden"))).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        // This Löschen is the confirmation dialog's button.
        clickButton("Löschen")
        waitForText("Eintrag nicht gefunden.")
        assertAbsent("Bulk-Löschung abgeschlossen.")
    }

    @Test
    fun aChampionshipResultAndAYearRemarkAreAdded() {
        openCms("admin@htc.example", "Vereinsmeisterschaften")
        clickButton("Ergebnis hinzufügen")
        // Year, category, place and player make up one result, which the list shows as category,
        // colon, place and player.
        typeInto("Jahr", "2026")
        typeInto("Kategorie", "Damen Einzel")
        typeInto("Platz", "1")
        typeInto("Spieler 1", "Mia Mitglied")
        clickButton("Speichern")
        waitForText("Vereinsmeisterschaften gespeichert.")
        waitForText("Damen Einzel: 1. Mia Mitglied")
        // A year remark is stored as a result row with an empty category, as the server's list
        // below confirms.
        clickButton("Jahresbemerkung hinzufügen")
        typeInto("Bemerkung", "Erstmals mit Damenwertung.")
        clickButton("Speichern")
        waitForText("Erstmals mit Damenwertung.")
        val results = (clubApi("api/vereinsmeisterschaften")["results"] as List<*>).map { it as Map<*, *> }
        assertTrue(results.any { it["year"] == "2026" && it["category"] == "" && it["note"] == "Erstmals mit Damenwertung." })
    }

    @Test
    fun aTrainingTimeIsAddedToTheTrainingPage() {
        openCms("admin@htc.example", "Sportbetrieb")
        clickButton("Trainingszeit hinzufügen")
        // The new, empty time is the last one.
        scrollTo("Trainingszeit hinzufügen")
        // Each training time has its own Tag and Gruppe fields, so the new, last time's fields are
        // the ones to fill.
        typeIntoLast("Tag", "Samstag")
        typeIntoLast("Gruppe", "Senioren")
        clickButton("Speichern")
        waitForText("Inhalt gespeichert.")
        // Training times are stored under training.zeiten in the public config.
        val times = ((clubApi("api/config")["training"] as Map<*, *>)["zeiten"] as List<*>).map { it as Map<*, *> }
        assertTrue(times.any { it["tag"] == "Samstag" && it["gruppe"] == "Senioren" })
    }

    @Test
    fun theMemberAdministrationAddsAMember() {
        openCms("admin@htc.example", "Mitgliederverwaltung")
        // The new member's name appearing in the list confirms the save.
        clickButton("Mitglied hinzufügen")
        typeInto("Name", "Berta Backhand")
        clickButton("Speichern")
        waitForText("Berta Backhand")
    }

    @Test
    fun newslettersAndGroupsAreWrittenSentAndDeleted() {
        openCms("newsletter@htc.example", "Newsletter")
        clickButton("Gruppe erstellen")
        typeInto("Name *", "Senioren")
        typeInto("Beschreibung", "Für alle ab 60.")
        clickButton("Speichern")
        waitForText("Gruppe „Senioren“ angelegt.")
        // The form asks for a group's id, which the group's card shows.
        val groupId = scrollTo(hasText("ID: ", substring = true) and hasAnySibling(hasText("Vereinsnews")))
            .fetchSemanticsNode().config[SemanticsProperties.Text].first().text.removePrefix("ID: ")
        // Both drafts go to the same group: the first is sent, the second is edited.
        for (subject in listOf("Hallenputz", "Kuchenbasar")) {
            clickButton("Newsletter erstellen")
            typeInto("Betreff *", subject)
            typeInto("Zielgruppe (Gruppen-ID)", groupId)
            clickButton("Speichern")
            waitForText("Entwurf gespeichert.")
        }
        // Only mails added to club.outbox after this count belong to the send below.
        val before = club.outbox.size
        scrollTo(hasText("Versenden") and hasAnySibling(hasText("Hallenputz"))).performClickAndWait()
        waitForText("Newsletter an 2 Empfänger versendet.")
        // Both confirmed subscribers of "Vereinsnews" got it.
        assertEquals(2, club.outbox.drop(before).count { it.subject.contains("Hallenputz") })
        assertTrue((clubApi("api/newsletter/groups")["groups"] as List<*>).any { (it as Map<*, *>)["name"] == "Senioren" })
        // The other draft's group is emptied in its edit form, and the server then has none for it.
        scrollTo(hasText("Bearbeiten") and hasAnySibling(hasText("Kuchenbasar"))).performClickAndWait()
        // Typing an empty string clears the target group field.
        typeInto("Zielgruppe (Gruppen-ID)", "")
        clickButton("Speichern")
        waitForText("Newsletter gespeichert.")
        val token = accessToken("newsletter@htc.example")
        // Drafts are read from the CMS list with the newsletter role's token and picked by
        // subject.
        val draft = (clubApi("api/cms/newsletters", token = token)["newsletters"] as List<*>).map { it as Map<*, *> }.first { it["subject"] == "Kuchenbasar" }
        assertEquals(null, draft["groupId"])
    }

    @Test
    fun aContactRequestIsAnsweredAndItsStatusSwitched() {
        openCms("vorstand@htc.example", "Kontaktanfragen")
        waitForText("Jana Beispiel")
        // The reply button is found through a sibling that holds the requester's name, possibly
        // within a longer text.
        scrollTo(hasText("Antworten") and hasAnySibling(hasText("Jana Beispiel", substring = true))).performClickAndWait()
        typeInto("Antwort", "Gern, montags um 17 Uhr.")
        clickButton("Senden")
        waitForText("Antwort: Gern, montags um 17 Uhr.")
        // The answer is also mailed to the requester, which club.outbox records.
        assertTrue(club.outbox.any { it.to == "jana.beispiel@mail.example" && it.body.contains("montags um 17 Uhr") })
        // Answering marks the request as done; the toggle then sets it back to open.
        waitForText("Status: erledigt")
        clickButton("Status umschalten")
        waitForText("Status ist jetzt „offen“.")
    }

    @Test
    fun theClubsNameIsChangedForTheImpressum() {
        openCms("admin@htc.example", "Einstellungen")
        typeInto("Vereinsname", "Harheimer Tischtennisclub")
        clickButton("Speichern")
        waitForText("Inhalt gespeichert.")
        // The name is stored under verein.name in the public config.
        assertEquals("Harheimer Tischtennisclub", (clubApi("api/config")["verein"] as Map<*, *>)["name"])
    }

    @Test
    fun aPendingAccountIsActivatedAndCanThenSignIn() {
        openCms("admin@htc.example", "Benutzer")
        waitForText("Paul Neu")
        clickButton("Freischalten")
        waitForText("Paul Neu ist freigeschaltet.")
        // After activation the account signs in directly at the login endpoint, which returns an
        // access token.
        assertTrue(clubApi("api/auth/login", """{"email":"neu@htc.example","password":"tischtennis1"}""").containsKey("accessToken"))
        clickButton("Einladung senden")
        waitForText("Einladung an ")
        // The invitation mail shows up in club.outbox with the club's invitation subject.
        assertTrue(club.outbox.any { it.subject == "Einladung in die App des Harheimer TC" })
    }

    @Test
    fun theResetDiagnosisFiltersAndExports() {
        openCms("admin@htc.example", "Reset-Diagnose")
        waitForText("unbekannt@mail.example")
        // The filter keeps only failed resets, so a failed reset's address shows and a member's
        // successful one disappears.
        clickText("Nur fehlgeschlagene")
        waitForText("neu@htc.example")
        assertAbsent("mitglied@htc.example")
        clickButton("Export/Teilen")
        // Export starts an ACTION_CHOOSER intent that wraps the send intent with the list as
        // EXTRA_TEXT; Robolectric records it as the next started activity.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("unbekannt@mail.example"))
    }
}
