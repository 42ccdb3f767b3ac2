package de.valvitor.ui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import de.valvitor.AppTest
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.annotation.Config

class HomeScreenTest : AppTest() {
    @Test
    fun homeShowsTheServersNewsTermineAndGames() {
        waitForText("Erste Mannschaft gewinnt das Spitzenspiel")
        scrollTo("Vorstandssitzung").assertIsDisplayed()
        // A game within the next 7 days; the past Termin and the hidden news stay away.
        scrollTo("FC Modellstadt").assertIsDisplayed()
        assertAbsent("Mitgliederversammlung")
        assertAbsent("Entwurf: Sommerfest")
    }

    @Test
    fun aNewsCardOpensTheWholeArticle() {
        waitForText("Neue Trainingszeiten für die Jugend")
        clickText("Neue Trainingszeiten für die Jugend")
        waitForText("Schließen")
        // The article shows in the dialog besides its card.
        compose.onAllNodesWithText("montags und freitags", substring = true).assertCountEquals(2)
        compose.onNodeWithText("Schließen").performClickAndWait()
        assertAbsent("Schließen")
        compose.onAllNodesWithText("montags und freitags", substring = true).assertCountEquals(1)
    }

    @Test
    fun theLayoutCanBeChangedKeptAndReset() {
        waitForText("Vorstandssitzung")
        clickText("Startseite anpassen")
        // Hide the Termine and add a widget for the second team's games.
        clickText("Kommende Termine")
        clickText("2024/25")
        clickText("2025/26")
        clickText("Harheimer TC (Erwachsene)")
        clickText("Harheimer TC II (Erwachsene)")
        clickText("Zum Home hinzufügen")
        waitForText("Spielplan: Harheimer TC II")
        clickText("Startseiten-Editor schließen")
        assertAbsent("Vorstandssitzung")
        waitForText("TV Probedorf II")

        // The layout is stored on the device and survives a new start.
        compose.activityRule.scenario.recreate()
        waitForText("Spielplan: Harheimer TC II")
        assertAbsent("Vorstandssitzung")

        clickText("Startseite anpassen")
        clickText("Auf Server-Standard zurücksetzen")
        waitForText("Vorstandssitzung")
        assertAbsent("Spielplan: Harheimer TC II")
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    fun theWideLayoutShowsTheSharedHeader() {
        waitForText("Mannschaften")
        // Public gallery images exist, so the gallery entry shows; Intern only after signing in.
        waitForText("Galerie")
        compose.onNodeWithText("Mitgliedschaft").assertIsDisplayed()
        assertAbsent("Intern")
    }
}

class HomeScreenWithoutServerTest : AppTest() {
    companion object {
        @BeforeClass
        @JvmStatic
        fun stopTheServer() = club.stop()
    }

    @Test
    fun aFailedLoadOffersARetry() {
        waitForText("Die Inhalte konnten nicht geladen werden.")
        scrollTo("Erneut laden").assertIsDisplayed()
    }
}
