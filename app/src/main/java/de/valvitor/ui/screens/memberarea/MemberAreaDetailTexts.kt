/*
 * Holds the fixed German labels, loading spinners, empty-state messages and an info card for the
 * member-area detail screen as ready-made composable lambdas. Each value is built once, on first
 * access to the object, so callers get the same lambda instance on every recomposition. The
 * receiver type shows where each fits: LazyItemScope values suit lazy-list item slots, and
 * RowScope values suit row content such as Material3 button bodies.
 */
package de.valvitor.ui.screens.memberarea

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.primary100
import de.valvitor.ui.theme.primary600
import de.valvitor.ui.theme.primary900

object MemberAreaDetailTexts {
    val searchLabel: @Composable () -> Unit = {
        Text(text = "Suchen")
    }

    val membersLoadingItem: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(color = primary600)
    }

    val noMembersItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Keine Mitglieder gefunden.",
            color = accent700,
        )
    }

    val newsLoadingItem: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(color = primary600)
    }

    val noNewsItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Noch keine News vorhanden.",
            color = accent700,
        )
    }

    /**
     * Reads tokenInfoText only when the item composes, after the whole object has initialised.
     * Since tokenInfoText is declared below, reading it outside this lambda would get a property
     * not yet set and pass null.
     */
    val tokenInfoItem: @Composable LazyItemScope.() -> Unit = {
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = primary100,
            content = tokenInfoText,
        )
    }

    /**
     * Fills the card's width and pads 16 dp on every side inside the rounded Surface; the text
     * only describes the auth header and refresh route and triggers nothing itself.
     */
    val tokenInfoText: @Composable () -> Unit = {
        Text(
            text = "Android nutzt Authorization: Bearer <Access-Token>. Abgelaufene Tokens werden über /api/auth/refresh automatisch erneuert.",
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            color = primary900,
        )
    }

    val backLinkLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "<  Intern",
            color = primary600,
            fontWeight = FontWeight.SemiBold,
        )
    }

    val editLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Bearbeiten")
    }

    val deleteLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Löschen")
    }

    val reloadLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Erneut laden")
    }
}
