package de.valvitor.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Fixed white, not a theme color, so it ignores light or dark theme.
 */
private val loginLabel1: @Composable RowScope.() -> Unit = { Text("Login", color = Color.White) }

private val loginLabel2: @Composable RowScope.() -> Unit = { Text("Login", color = Color.White) }
