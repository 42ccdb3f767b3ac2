package de.valvitor.ui.components

import java.time.LocalDate

private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

/** Some text, one @, and a domain with a dot; no spaces. */
fun String.isValidEmail(): Boolean = emailPattern.matches(this)

@JvmName("isValidEmailAddress")
fun isValidEmail(value: String): Boolean = value.isValidEmail()

/** A real calendar date written as JJJJ-MM-TT. */
fun isValidIsoDate(value: String): Boolean =
    Regex("^\\d{4}-\\d{2}-\\d{2}$").matches(value) && runCatching { LocalDate.parse(value) }.isSuccess
