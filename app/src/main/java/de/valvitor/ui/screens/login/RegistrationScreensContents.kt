/*
 * Holds the link labels of the registration screens as RowScope composable lambdas, shaped like
 * the login screen's labels.
 */
package de.valvitor.ui.screens.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import de.valvitor.ui.theme.primary600

internal object RegistrationScreensContents {
    internal val backToLoginLabel: @Composable RowScope.() -> Unit = { Text(text = "Zurück zum Login") }

    /**
     * Uses the same style as LoginScreenContents.backLinkLabel and differs only in its text.
     */
    internal val backLinkLabel: @Composable RowScope.() -> Unit =
        { Text(text = "<  Login", color = primary600, fontWeight = FontWeight.SemiBold) }
}
