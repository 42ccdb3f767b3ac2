package de.valvitor.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import de.valvitor.R

/**
 * stringResource must run during composition, so the label follows the current locale.
 */
private val hideLabelLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.gallery_upload_hide)) }
