/*
 * Checks the club pages, About, Geschichte, Satzung, Vorstand, Links and Impressum, on a 1024x768
 * dp screen, and the club championship results on the default screen. Taps on addresses are
 * checked through viewedUri, which returns the URI the tap tried to open.
 */
package de.valvitor.ui

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import de.valvitor.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "w1024dp-h768dp")
class VereinPagesTest : AppTest() {
    @Test
    fun aboutAndHistoryShowTheClubsPages() {
        tap("Verein")
        waitForText("Wir sind ein familiärer Tischtennisverein")
        tap("Geschichte")
        waitForText("1950 gründeten zwölf Tischtennisfreunde")
    }

    @Test
    fun theSatzungOpensItsPdf() {
        tap("Verein")
        tap("Satzung")
        waitForText("§ 1 Name und Sitz")
        tap("PDF ansehen")
        assertEquals("https://club.example/documents/satzung.pdf", viewedUri())
    }

    @Test
    fun theBoardCanBeWrittenTo() {
        tap("Verein")
        tap("Vorstand")
        waitForText("Viktor Vorstand")
        scrollTo("Tel. 069 5550102")
        // Tapping a board member's address opens a mailto URI for it.
        tap("vorsitz@htc.example")
        assertEquals("mailto:vorsitz@htc.example", viewedUri())
    }

    @Test
    fun linksOpenTheirAddress() {
        tap("Verein")
        tap("Links")
        waitForText("Tischtennis-Landesverband")
        scrollTo("Ligen, Turniere und Ordnungen")
        tap("Verlinken")
        assertEquals("https://verband.example", viewedUri())
    }

    @Test
    fun theImpressumNamesTheClubAndLeadsToTheSatzung() {
        tap("Verein")
        tap("Impressum")
        waitForText("Harheimer TC 1950 e. V.")
        scrollTo("Am Sportplatz 1")
        scrollTo("Viktor Vorstand, Vorsitzender")
        scrollTo("Anna Admin")
        // The Impressum's link stays inside the app and shows the Satzung page, which is
        // recognised by its first paragraph.
        tap("Vereinssatzung online")
        waitForText("§ 1 Name und Sitz")
    }
}

class VereinsmeisterschaftenTest : AppTest() {
    @Test
    fun resultsFilterByYearAndShowAPortrait() {
        tap("Ergebnisse ansehen")
        waitForText("Ausgetragen an einem Samstag")
        // Choosing 2024 hides the other year's note and shows that year's doubles pair.
        tap("2024")
        assertAbsent("Ausgetragen an einem Samstag")
        waitForText("Stefan Spiel / Viktor Vorstand")
        // The portrait opens from the first image described as Tom Trainer. Schließen closes it
        // and must then be gone.
        compose.onAllNodesWithContentDescription("Tom Trainer").onFirst().performClickAndWait()
        waitForText("Schließen")
        tap("Schließen")
        assertAbsent("Schließen")
    }
}
