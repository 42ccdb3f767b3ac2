/*
 * Supplies three composable pieces for a member-area screen: a back-link label reading Startseite,
 * a centred single-letter badge and a reload label. As in the detail texts, each is a lambda built
 * once on first access to the object.
 */
package de.valvitor.ui.screens.memberarea

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import de.valvitor.ui.theme.primary600

object MemberAreaScreenContents {
    val backLinkLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "<  Startseite",
            color = primary600,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * The Column fills whatever bounds the caller gives and centres the letter both ways, so the
     * badge's size and shape come entirely from the enclosing container.
     */
    val letterBadge: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "G",
                color = Color(0xFFDB2777),
                fontWeight = FontWeight.Bold,
            )
        }
    }

    val reloadLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Erneut laden")
    }
}
