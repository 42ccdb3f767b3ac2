/*
 * Provides fixed Compose pieces for pages about play systems and rules: loading items, button
 * labels, a section header and a highlighted further-info card. In this file, furtherInfoContent
 * is drawn only through furtherInfoItem, which places it inside a rounded primary600 Surface. Its
 * white and primary100 text colors are chosen for that background. Each value is a top-level
 * lambda, so one instance is reused across compositions.
 */
package de.valvitor.ui.screens.publicpages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary100
import de.valvitor.ui.theme.primary600

internal val sportsSystemsLoadingItem: @Composable LazyItemScope.() -> Unit = {
    PublicLoading()
}

/**
 * Fills the card's width and pads 18 dp on every side, with 8 dp between the heading and the
 * paragraph.
 */
internal val furtherInfoContent: @Composable () -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Color is written out in full because it isn't imported, and white is drawn on the
        // primary600 surface set by furtherInfoItem.
        Text("Weitere Informationen", color = androidx.compose.ui.graphics.Color.White, style = MaterialTheme.typography.titleLarge)
        Text(
            "Die Spielsysteme werden je nach Liga und Verband unterschiedlich eingesetzt. Regionale Ligen verwenden meist das Bundessystem oder das Braunschweiger System.",
            color = primary100,
        )
    }
}

// Highlighted card wrapping the further information text
internal val furtherInfoItem: @Composable LazyItemScope.() -> Unit = {
    Surface(shape = RoundedCornerShape(8.dp), color = primary600, content = furtherInfoContent)
}

internal val rulesLoadingItem: @Composable LazyItemScope.() -> Unit = {
    PublicLoading()
}

internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Schließen")
}

internal val officialRulesButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Offizielle Regeln öffnen")
}

internal val rulesLightButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Regeln Light als PDF öffnen")
}

/**
 * Header for the basic-rules list, styled as titleLarge in accent900.
 */
internal val basicRulesHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Text("Grundregeln im Überblick", color = accent900, style = MaterialTheme.typography.titleLarge)
}

internal val dttbRulesButtonLabel: @Composable RowScope.() -> Unit = {
    Text("DTTB-Regeln und Ordnungen")
}
