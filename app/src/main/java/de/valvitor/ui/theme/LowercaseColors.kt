package de.valvitor.ui.theme

// The screens use both spellings; this file keeps the lower-case ones apart, since
// Primary100 and primary100 would share one JVM getter in the same file.
val primary100 = Primary100
val primary600 = Primary600
val primary900 = Primary900
val accent100 = Accent100
val accent500 = Accent500
val accent700 = Accent700
val accent900 = Accent900
