/*
 * Fills in the public forms and checks what they leave behind. The contact form is checked in the
 * CMS list the test server returns for an admin token. The membership form is checked in the PDF
 * the app writes and hands to a viewer through a content URI. The newsletter is checked by
 * subscribing, by mail confirmation through the mailed link and by unsubscribing. Validation tests
 * only check that error texts appear and that the success text or the PDF button does not.
 */
package de.valvitor.ui

import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import de.valvitor.AppTest
import de.valvitor.MainActivity
import de.valvitor.stubs.server.Json
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class ContactAndMembershipTest : AppTest() {
    /**
     * Fills the two required sender fields that both contact tests share; each test then adds the
     * rest or leaves it out.
     */
    private fun openContact() {
        waitForText("Kontakt")
        clickText("Kontakt")
        waitForText("Nachricht senden")
        typeInto("Name *", "Rita Rückhand")
        typeInto("E-Mail-Adresse *", "rita@mail.example")
    }

    @Test
    fun aContactMessageIsStoredForTheCms() {
        openContact()
        typeInto("Betreff", "Probetraining")
        typeInto("Nachricht *", "Wir sind zu zweit und suchen einen Verein.")
        clickButton("Nachricht senden")
        waitForText("Vielen Dank für Ihre Nachricht!")

        // The admin token reads the stored contact requests from the test server's CMS API, so the
        // check covers storage and not only the thank-you text.
        val admin = accessToken("admin@htc.example")
        val stored = clubApi("api/cms/contact-requests", token = admin)["requests"] as List<*>
        // Each stored request is compared as its string form, which must contain both the message
        // and the sender's name.
        assertTrue(stored.any { it.toString().contains("Wir sind zu zweit und suchen einen Verein.") && it.toString().contains("Rita Rückhand") })
    }

    @Test
    fun anEmptyMessageIsMarkedAndNothingIsSent() {
        openContact()
        // Sending without a message shows the field error and the summary line, and the thank-you
        // text must never appear.
        clickButton("Nachricht senden")
        waitForText("Bitte geben Sie eine Nachricht ein.")
        scrollTo("Bitte prüfen Sie die markierten Felder.")
        assertAbsent("Vielen Dank")
    }

    private fun openMembership() {
        waitForText("Mitglied werden")
        clickText("Mitglied werden")
        waitForText("Beitrittserklärung")
    }

    @Test
    fun anIncompleteMembershipFormIsMarked() {
        openMembership()
        // Only the birth date is filled, in day-first order. That date draws the format error, the
        // empty required fields draw the fill-in error, and the unticked SEPA mandate and statutes
        // draw their own errors.
        typeInto("Geburtsdatum *", "01.04.1990")
        clickButton("Beitrittsformular erstellen")
        waitForText("Bitte prüfen Sie die markierten Felder.")
        listOf("Bitte füllen Sie dieses Feld aus.", "Bitte verwenden Sie das Format JJJJ-MM-TT.", "Bitte erteilen Sie das SEPA-Lastschriftmandat.",
            "Bitte erkennen Sie die Vereinssatzung an.").forEach { scrollTo(it) }
        assertAbsent("PDF öffnen")
    }

    @Test
    fun theMembershipFormBecomesAPdfThatAViewerOpens() {
        openMembership()
        listOf("Vorname *" to "Rita", "Nachname *" to "Rückhand", "Straße und Hausnummer *" to "Am Netz 3", "PLZ *" to "60437",
            "Wohnort *" to "Frankfurt", "Geburtsdatum *" to "1990-04-01", "E-Mail *" to "rita@mail.example",
            "Kontoinhaber *" to "Rita Rückhand", "IBAN *" to "DE02120300000000202051").forEach { (label, text) -> typeInto(label, text) }
        // SEPA mandate, data protection and statutes.
        compose.onAllNodes(isToggleable()).fetchSemanticsNodes().indices.forEach {
            compose.onAllNodes(isToggleable())[it].apply { performScrollTo() }.performClickAndWait()
        }
        clickButton("Beitrittsformular erstellen")
        waitForText("PDF öffnen")
        clickButton("PDF öffnen")

        // Robolectric records the activity the PDF button starts. It must be a view intent for
        // application/pdf on a content URI that grants read permission.
        val view = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertEquals("content", view.data!!.scheme)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The app's FileProvider serves the URI; the file holds the form's entries.
        val size = compose.activity.contentResolver.query(view.data!!, null, null, null, null)!!.use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)) }
        val pdf = File(compose.activity.cacheDir, "formulare/${view.data!!.lastPathSegment}").readBytes()
        assertEquals(pdf.size.toLong(), size)
        // Decoding as ISO-8859-1 maps each byte to one character, so the PDF header and a PDF
        // string holding the entered IBAN can be found as text.
        assertTrue(String(pdf, Charsets.ISO_8859_1).let { it.startsWith("%PDF") && it.contains("(IBAN: DE02120300000000202051)") })
    }
}

/**
 * Every newsletter test runs on a 1024x768 dp screen.
 */
@Config(qualifiers = "w1024dp-h768dp")
class NewsletterTest : AppTest() {
    /**
     * Subscribes the given address to the Jugend list and waits for the page that asks for
     * confirmation by mail. Both mail tests start here.
     */
    private fun subscribe(email: String) {
        waitForText("Newsletter")
        clickText("Newsletter")
        waitForText("Jugend")
        clickText("Jugend")
        typeInto("E-Mail-Adresse", email)
        typeInto("Name (optional)", "Lea Leser")
        clickButton("Newsletter abonnieren")
        waitForText("Fast geschafft!")
    }

    @Test
    fun aSubscriptionMailsItsConfirmationLink() {
        subscribe("lea@mail.example")
        // club.outbox holds the mails the test server sent. The newest must go to the subscriber
        // and name the list and a confirmation link with a token.
        val mail = club.outbox.last()
        assertEquals("lea@mail.example", mail.to)
        assertTrue(mail.body.contains("„Jugend“") && mail.body.contains("https://club.example/newsletter/confirm?token="))
    }

    @Test
    fun theMailedLinkConfirmsTheSubscriptionInTheApp() {
        subscribe("ben@mail.example")
        // The confirmation link is the first https URL in the body. The mail is found by its
        // recipient rather than taken as the newest.
        val link = Regex("https://\\S+").find(club.outbox.last { it.to == "ben@mail.example" }.body)!!.value
        // The rule's activity is closed first, so the launched view intent is the only running
        // activity; use closes it after the checks.
        compose.activityRule.scenario.close()
        // The link opens the app as from the mail program.
        ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, Uri.parse(link))).use {
            waitForText("Newsletter-Anmeldung bestätigt.")
            scrollTo("Anmeldung bestätigt")
        }
    }

    @Test
    fun anUnsubscribedAddressIsGone() {
        waitForText("Newsletter")
        clickText("Newsletter")
        // Abmelden switches the newsletter page to its sign-off form.
        clickText("Abmelden")
        // The first sign-off removes the address, so the second finds none.
        listOf("Sie wurden vom Newsletter abgemeldet.", "Für diese E-Mail-Adresse gibt es keine Anmeldung zu diesem Newsletter.").forEach {
            waitForText("Vereinsnews")
            clickText("Vereinsnews")
            // The test server must already hold this address on the Vereinsnews list: the first
            // round expects the sign-off message and the second the not-found message.
            typeInto("E-Mail-Adresse", "freundin.des.vereins@mail.example")
            clickButton("Newsletter abmelden")
            waitForText(it)
        }
    }
}
