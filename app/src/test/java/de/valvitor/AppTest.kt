package de.valvitor

import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import de.valvitor.stubs.device.DeviceStandIns
import de.valvitor.stubs.server.ClubServer
import de.valvitor.stubs.server.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
            server = ClubServer().also { val url = it.start(); System.setProperty("valvitor.apiBaseUrl", url); System.setProperty("valvitor.imageBaseUrl", url) }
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
    fun scrollTo(text: String): SemanticsNodeInteraction = scrollTo(hasText(text, substring = true))

    /**
     * Scrolls to the first node that [matcher] finds and returns it; the screen's list is searched
     * from its top. A node outside any scrolling container (as in a dialog) is returned as it is.
     */
    fun scrollTo(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        if (compose.onAllNodes(matcher).fetchSemanticsNodes().isEmpty()) {
            compose.onAllNodes(hasScrollToNodeAction()).onFirst().apply { performScrollToIndex(0) }.performScrollToNode(matcher)
        }
        return compose.onAllNodes(matcher).onFirst().also { runCatching { it.performScrollTo() } }
    }

    fun clickText(text: String) = scrollTo(text).performClickAndWait()

    fun SemanticsNodeInteraction.performClickAndWait() {
        performClick()
        compose.waitForIdle()
    }

    fun assertAbsent(text: String) =
        assertTrue("$text is shown", compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty())

    /** Clicks the first node whose whole text is [text], scrolling to it first. */
    fun tap(text: String) {
        waitForText(text)
        compose.onAllNodesWithText(text).onFirst().apply { runCatching { performScrollTo() } }.performClickAndWait()
    }

    /** Picks [option] in the open drop-down menu. */
    fun pick(option: String) = compose.onNode(hasText(option) and hasAnyAncestor(isPopup())).performClickAndWait()

    /** The address the app last handed to another app through ACTION_VIEW. */
    fun viewedUri(): String? =
        shadowOf(compose.activity).nextStartedActivity?.also { assertEquals(Intent.ACTION_VIEW, it.action) }?.dataString

    /** Calls the club server directly, as another client would; a body makes it a POST, else [httpMethod] sets it. Answers the JSON object. */
    @Suppress("UNCHECKED_CAST")
    fun clubApi(path: String, body: String? = null, token: String? = null, httpMethod: String? = null): Map<String, Any?> {
        val request = Request.Builder().url(System.getProperty("valvitor.apiBaseUrl") + path)
            .apply { token?.let { header("Authorization", "Bearer $it") } }
            .apply { httpMethod?.let { method(it, null) } }
            .apply { body?.let { post(it.toRequestBody("application/json".toMediaType())) } }.build()
        return OkHttpClient().newCall(request).execute().use { Json.parse(it.body!!.string()) } as Map<String, Any?>
    }

    /** Signs [email] in at the club server directly and answers the access token. */
    fun accessToken(email: String) = clubApi("api/auth/login", """{"email":"$email","password":"tischtennis1"}""")["accessToken"].toString()

    /** Clicks the last clickable node showing exactly [text], such as a button below a title of the same words. */
    fun clickButton(text: String) {
        val button = hasText(text) and hasClickAction()
        compose.waitUntil(10_000) { runCatching { scrollTo(button) }.isSuccess }
        compose.onAllNodes(button).onLast().also { runCatching { it.performScrollTo() } }.performClickAndWait()
    }

    /** Replaces the text of the field labelled exactly [label], or else of the first whose label contains it. */
    fun typeInto(label: String, text: String) {
        waitForText(label)
        val exact = compose.onAllNodes(hasSetTextAction() and hasText(label)).fetchSemanticsNodes().isNotEmpty()
        compose.onAllNodes(hasSetTextAction() and hasText(label, substring = !exact)).onFirst().performTextReplacement(text)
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
