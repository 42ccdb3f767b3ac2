package de.valvitor.repositories

/** One team game system (such as the Bundessystem) as the Spielsysteme page lists it. */
data class Spielsystem(
    val name: String = "",
    val category: String = "",
    val teamSize: String = "",
    val description: String = "",
    val sequence: String = "",
    val gameCount: String = "",
    val features: String = "",
)
