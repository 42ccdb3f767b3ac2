/*
 * Drives the Mannschaften section on a 1024x768 dp screen: a team card's games and league table, a
 * team with no table, and the Spielsysteme list filtered by category. Each test taps from the
 * start screen and checks texts by waiting for them, scrolling to them or asserting they are
 * absent.
 */
package de.valvitor.ui

import de.valvitor.AppTest
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "w1024dp-h768dp")
class MannschaftenTest : AppTest() {
    @Test
    fun aTeamCardOpensItsGamesAndLeagueTable() {
        tap("Mannschaften")
        waitForText("Jugend 15 Kreisliga")
        tap("Kreisliga B")
        waitForText("Spiele der Saison 25/26")
        // Only the second team's games (league and cup), then its group's table.
        scrollTo("TSG Vorlage II")
        scrollTo("Achtelfinale")
        assertAbsent("TTC Musterstadt III")
        scrollTo("TTC Musterstadt II")
        scrollTo("48:49")
        scrollTo("Sp = Spiele")
    }

    @Test
    fun aTeamWithoutLeaguePageHasNoTable() {
        tap("Mannschaften")
        tap("Jugend I")
        waitForText("SG Testingen")
        scrollTo("Für diese Mannschaft ist aktuell keine Tabelle hinterlegt.")
        assertAbsent("FC Modellstadt")
    }

    @Test
    fun spielsystemeFilterByCategory() {
        tap("Mannschaften")
        tap("Spielsysteme")
        waitForText("Bundessystem")
        tap("Jugend")
        waitForText("Braunschweiger System")
        scrollTo("Spielabfolge: 2 Doppel, 8 Einzel")
        // After picking Jugend, a system shown only in the unfiltered list must be gone, and
        // choosing Alle Kategorien must bring it back.
        assertAbsent("Bundessystem")
        tap("Alle Kategorien")
        waitForText("Bundessystem")
    }
}
