package de.valvitor

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import de.valvitor.stubs.device.DeviceStandIns
import de.valvitor.stubs.server.ClubServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * MainActivity under Robolectric against a fresh stand-in club server per test class. The device
 * stand-ins are installed on a fresh device before the activity starts.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        private var server: ClubServer? = null
        val club: ClubServer get() = server!!

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ClubServer().also { System.setProperty("valvitor.apiBaseUrl", it.start()) }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            DeviceStandIns.reset()
            DeviceStandIns.install(ApplicationProvider.getApplicationContext())
        }
    }).around(compose)

    /** Waits until some node shows [text] (a part of it is enough), scrolling the screen's list to it. */
    fun waitForText(text: String, timeoutMillis: Long = 10_000) =
        compose.waitUntil(timeoutMillis) { runCatching { scrollTo(text) }.isSuccess }

    /** Scrolls to the first node showing [text] (a part of it is enough) and returns it. */
    fun scrollTo(text: String): SemanticsNodeInteraction {
        if (compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()) {
            compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = true))
        }
        // A node outside any scrolling container (as in a dialog) is returned as it is.
        return compose.onAllNodesWithText(text, substring = true).onFirst().also { runCatching { it.performScrollTo() } }
    }

    fun clickText(text: String) = scrollTo(text).performClickAndWait()

    fun SemanticsNodeInteraction.performClickAndWait() {
        performClick()
        compose.waitForIdle()
    }

    /** Clicks the last clickable node showing exactly [text], such as a button below a title of the same words. */
    fun clickButton(text: String) {
        waitForText(text)
        compose.onAllNodes(hasText(text) and hasClickAction()).onLast().also { runCatching { it.performScrollTo() } }.performClickAndWait()
    }

    /** Replaces the text of the field whose label is exactly [label]. */
    fun typeInto(label: String, text: String) {
        scrollTo(label)
        compose.onAllNodes(hasSetTextAction() and hasText(label)).onFirst().performTextReplacement(text)
    }

    /**
     * Signs in on the login screen, reached through the header's "Anmelden" as a user does (on the
     * narrow layout from the home screen), and waits for the member area.
     */
    fun signIn(email: String, password: String = "tischtennis1") {
        waitForText("Anmelden")
        clickText("Anmelden")
        waitForText("E-Mail-Adresse")
        typeInto("E-Mail-Adresse", email)
        typeInto("Passwort", password)
        clickButton("Anmelden")
        waitForText("Alles Wichtige für Vereinsmitglieder.")
    }
}
