/*
 * Provides building blocks for a placeholder page: a back-link label and a rounded card holding a
 * centered notice text. The label has a RowScope receiver so it can fill a Button-style content
 * slot. The card has a LazyItemScope receiver so it can be passed as a lazy list item. The card
 * reuses pendingText as its Surface content, and all colors come from the theme's primary palette.
 */
package de.valvitor.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.valvitor.ui.theme.primary100
import de.valvitor.ui.theme.primary600
import de.valvitor.ui.theme.primary900

/**
 * A SemiBold label in primary600 whose text starts with a "<" arrow.
 */
private val backLinkLabel: @Composable RowScope.() -> Unit = {
        Text("<  Startseite", color = primary600, fontWeight = FontWeight.SemiBold)
    }

/**
 * fillMaxWidth makes TextAlign.Center center the text across the whole card, not just within the
 * text's own width.
 */
private val pendingText: @Composable () -> Unit = {
        Text(
            text = "Die native Android-Seite wird in einem der nächsten Portierungsschritte umgesetzt.",
            modifier = Modifier.fillMaxWidth().padding(18.dp),
            color = primary900,
            textAlign = TextAlign.Center,
        )
    }

/**
 * Wraps pendingText in a Surface with 9.dp rounded corners and a primary100 background.
 */
private val pendingPageItem: @Composable LazyItemScope.() -> Unit = {
            Surface(
                shape = RoundedCornerShape(9.dp),
                color = primary100,
                content = pendingText,
            )
        }
