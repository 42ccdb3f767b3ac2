package de.valvitor

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToIndex
import org.junit.Test

/**
 * The start (README): the stand-in club server and MainActivity under Robolectric, the app's host
 * here. Once the home screen has loaded, it prints every text on it, top to bottom.
 */
class StartExample : AppTest() {
    @Test
    fun start() {
        waitForText("Kommende Termine")
        compose.waitUntil(15_000) { compose.onAllNodesWithText("geladen...", substring = true).fetchSemanticsNodes().isEmpty() }
        val list = compose.onAllNodes(hasScrollToNodeAction()).onFirst()
        val texts = LinkedHashSet<String>()
        var index = 0
        // The list tells no item count, so it scrolls on until no item is left.
        while (runCatching { list.performScrollToIndex(index++) }.isSuccess) {
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
                .forEach { texts += it }
        }
        println("MainActivity against the stand-in club server at ${System.getProperty("valvitor.apiBaseUrl")}:")
        texts.forEach { println("  $it") }
    }
}
