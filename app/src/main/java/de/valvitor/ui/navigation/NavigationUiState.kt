/*
 * Holds the state the navigation UI is built from: loaded teams, gallery availability, login flag
 * and role names. The access flags are derived from these on every read.
 */
package de.valvitor.ui.navigation

import de.valvitor.repositories.Mannschaft

data class NavigationUiState(
    val teams: List<Mannschaft> = emptyList(),
    val hasGalleryImages: Boolean = false,
    val loggedIn: Boolean = false,
    val roles: Set<String> = emptySet(),
) {
    val isAdmin: Boolean get() = roles.contains("admin")
    val canAccessNewsletter: Boolean get() = roles.any { it in setOf("admin", "vorstand", "newsletter") }
    val canAccessContactRequests: Boolean get() = roles.any { it in setOf("admin", "vorstand", "trainer") }
    /**
     * True with images, or for newsletter roles even without them. For example, roles {"vorstand"}
     * with no images still gives true.
     */
    val showGallery: Boolean get() = hasGalleryImages || canAccessNewsletter
}
