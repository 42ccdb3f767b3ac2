/*
 * Holds the fixed German texts of the login screen as composable lambdas kept in one object, so
 * callers pass them straight into content slots instead of writing the Text calls inline. Each val
 * holds one lambda instance for the object's lifetime. Most take a RowScope receiver, which
 * matches slots such as Material3 button content. The members-only notice is split into a plain
 * text lambda and a list-item wrapper that reuses it.
 */
package de.valvitor.ui.screens.login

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

internal object LoginScreenContents {
    /**
     * The "<" and two spaces are part of the string itself, and only this label sets its own color
     * and weight; the other labels take their styling from the surrounding slot.
     */
    internal val backLinkLabel: @Composable RowScope.() -> Unit =
        { Text(text = "<  Startseite", color = primary600, fontWeight = FontWeight.SemiBold) }

    internal val passkeyLoginLabel: @Composable RowScope.() -> Unit =
        { Text("Mit Passkey anmelden") }

    internal val forgotPasswordLabel: @Composable RowScope.() -> Unit =
        { Text("Passwort vergessen?") }

    internal val requestRegistrationLabel: @Composable RowScope.() -> Unit =
        { Text("Registrierung beantragen") }

    internal val logoutLabel: @Composable RowScope.() -> Unit = { Text("Abmelden") }

    /**
     * It has no receiver, so it fits the plain content parameter of the Surface below. Because
     * fillMaxWidth comes before padding, the 16 dp becomes an inset inside the full-width area,
     * and the text is centered within it.
     */
    internal val membersOnlyNoticeText: @Composable () -> Unit = {
        Text(
            text = "Nur für Vereinsmitglieder. Kein Zugang? Kontaktieren Sie den Vorstand.",
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            color = primary900,
            textAlign = TextAlign.Center
        )
    }

    // Members-only notice shown as a list item
    internal val membersOnlyNoticeItem: @Composable LazyItemScope.() -> Unit = {
        Surface(shape = RoundedCornerShape(9.dp), color = primary100, content = membersOnlyNoticeText)
    }
}
