/*
 * Checks the Termine list and the Spielplan filters against the test server, then stops the server
 * and checks the error states. Spielplan filters for competition, team and season are combined,
 * and the heading reports the chosen filters with a shown-of-total count.
 * PublicPagesWithoutServerTest stops the server once for its class, so each page there has to show
 * its error message, keep it on retry, or fall back to built-in content.
 */
package de.valvitor.ui

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import de.valvitor.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class TermineSpielplanTest : AppTest() {
    @Test
    fun termineListsTheComingEvents() {
        tap("Termine")
        waitForText("Termine & Events")
        waitForText("Vorstandssitzung")
        // The time joins the full date; the past meeting stays away.
        scrollTo("19:00 Uhr")
        scrollTo("Kreisranglistenturnier")
        assertAbsent("Mitgliederversammlung")
    }

    @Test
    fun spielplanFiltersBySeasonCompetitionAndTeam() {
        tap("Spielplan")
        // The heading counts the shown entries against all of the season's entries: 14 of 17 for
        // the league, 3 of 17 for the cup and 1 for the Harheimer TC II cup games. For 2024/25 the
        // total drops to 8.
        waitForText("Punktrunde - Gesamt (14 von 17 Einträgen)")
        tap("Punktrunde")
        // pick chooses an entry from the menu the preceding tap opened.
        pick("Pokal")
        waitForText("Pokal - Gesamt (3 von 17 Einträgen)")
        scrollTo("Viertelfinale")
        tap("Gesamt")
        pick("Harheimer TC II")
        waitForText("Pokal - Harheimer TC II (1 von 17 Einträgen)")
        // Another season reloads from the server; the filters stay.
        tap("2025/26")
        pick("2024/25")
        waitForText("Pokal - Harheimer TC II (0 von 8 Einträgen)")
        scrollTo("Für die gewählte Mannschaft gibt es keine Spiele.")
        tap("Pokal")
        pick("Alle")
        waitForText("Alle - Harheimer TC II (2 von 8 Einträgen)")
        // Reloading keeps the chosen season.
        tap("Spielplan laden")
        waitForText("Alle - Harheimer TC II (2 von 8 Einträgen)")
    }
}

class PublicPagesWithoutServerTest : AppTest() {
    companion object {
        /**
         * Runs once before this class's tests, so every request these tests make finds no server.
         */
        @BeforeClass
        @JvmStatic
        fun stopTheServer() = club.stop()
    }

    @Test
    fun termineShowTheErrorAndARetry() {
        tap("Termine")
        waitForText("Termine konnten nicht geladen werden.")
        tap("Erneut laden")
        waitForText("Termine konnten nicht geladen werden.")
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    fun clubPagesShowTheErrorAndARetry() {
        tap("Verein")
        waitForText("Die Vereinsinformationen konnten nicht geladen werden.")
        tap("Erneut versuchen")
        waitForText("Die Vereinsinformationen konnten nicht geladen werden.")
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    fun linksFallBackToTheAssociations() {
        tap("Verein")
        tap("Links")
        waitForText("Deutscher Tischtennis-Bund")
        tap("Verlinken")
        assertEquals("https://www.tischtennis.de", viewedUri())
    }
}
