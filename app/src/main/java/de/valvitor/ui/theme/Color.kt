package de.valvitor.ui.theme

import androidx.compose.ui.graphics.Color

// Brand blue: buttons and headings in Primary600 carry white text; Primary100 is the light tint
// behind dark text and the light text on Primary600/Primary900.
val Primary100 = Color(0xFFDBEAFE)
val Primary600 = Color(0xFF1D4ED8)
val Primary900 = Color(0xFF1E3A8A)

// Neutral slate: Accent900/700/500 are text on light surfaces (darkest to lightest, all readable
// on white), Accent100/200 light surfaces, Accent900 also the dark footer behind light text.
val Accent100 = Color(0xFFF1F5F9)
val Accent200 = Color(0xFFE2E8F0)
val Accent500 = Color(0xFF64748B)
val Accent700 = Color(0xFF334155)
val Accent900 = Color(0xFF0F172A)

val SuccessColor = Color(0xFF15803D)
