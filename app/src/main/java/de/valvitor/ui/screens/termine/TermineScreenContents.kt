/*
 * Holds the fixed composable pieces of the events screen as lambdas in a singleton object. Each
 * one is created once, so callers pass the same instance on every composition. The receiver types
 * show where each piece fits: LazyItemScope for list items, RowScope for button content, and no
 * receiver for card content. They only draw panels and texts and keep no state.
 */
package de.valvitor.ui.screens.termine

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.valvitor.ui.theme.primary600
import de.valvitor.ui.theme.primary900

// Shared composable lambdas used by the Termine screen.
object TermineScreenContents {
    /**
     * Has LazyItemScope as receiver so it can be passed as the content of a lazy list item, like
     * noTermineItem and noticeItem.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingPanel()
    }

    /**
     * Has RowScope as receiver to match a Material3 button's content slot, like backButtonLabel.
     */
    internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Erneut versuchen")
    }

    internal val noTermineItem: @Composable LazyItemScope.() -> Unit = {
        EmptyPanel("Aktuell sind keine Termine geplant. Schauen Sie bald wieder vorbei!")
    }

    internal val noticeItem: @Composable LazyItemScope.() -> Unit = {
        NoticePanel()
    }

    internal val backButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "<  Startseite",
            color = primary600,
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * Has no receiver, so any slot that takes a plain composable can use it, such as a card's
     * content.
     */
    internal val noticeCardContent: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp)
        ) {
            Text(
                text = "Hinweis",
                color = primary900,
                fontWeight = FontWeight.SemiBold
            )
            // Only the top padding is non-zero, which puts a 6 dp gap between the heading and the
            // body text.
            Text(
                text = "Alle Termine sind vorbehaltlich kurzfristiger Änderungen. Bei Fragen zu einzelnen Veranstaltungen kontaktieren Sie uns gerne.",
                modifier = Modifier.padding(
                    start = 0.dp,
                    top = 6.dp,
                    end = 0.dp,
                    bottom = 0.dp
                ),
                color = primary900
            )
        }
    }
}
