/*
 * Walks the training pages: the training times, the beginners' page with its groups, the trainers,
 * and the rules page, whose buttons open external addresses that viewedUri reports. The beginners'
 * groups appear only after the training config has loaded, so the test waits for them before
 * scrolling.
 */
package de.valvitor.ui

import androidx.compose.ui.test.onAllNodesWithText
import de.valvitor.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

class TrainingTest : AppTest() {
    @Test
    fun trainingTimesLeadToTheBeginnersPage() {
        tap("Zum Training")
        waitForText("Sporthalle am Beispielpark")
        scrollTo("Montag: 20:00 - 22:00 Uhr")
        scrollTo("Mannschaftstraining")
        tap("Infos für Anfänger")
        waitForText("Was du wissen solltest")
        waitForText("Anfängergruppen") // once the training config has loaded
        scrollTo("Mittwoch, 17:00 - 18:30 Uhr")
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    fun trainersAndTheRulesWithTheirLinks() {
        tap("Training")
        tap("Trainer")
        waitForText("B-Lizenz")
        scrollTo("Schwerpunkt: Jugend")
        scrollTo("Jugendwartin")
        tap("TT-Regeln")
        tap("DTTB-Regeln anzeigen")
        assertEquals("https://www.tischtennis.de/dttb/regeln-satzung/satzung-ordnungen.html", viewedUri())
        // The card's title is the button's label too.
        compose.onAllNodesWithText("Tischtennis-Regeln Light")[1].performClickAndWait()
        assertEquals("https://club.example/documents/Tischtennisregeln%20light.pdf", viewedUri())
    }
}
