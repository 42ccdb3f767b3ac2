/*
 * Holds the composable bodies for navigation-graph entries. Each lambda takes the back-stack entry
 * but ignores it and shows a screen without arguments.
 */
package de.valvitor.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import de.valvitor.ui.screens.contact.ContactScreen
import de.valvitor.ui.screens.gallery.GalleryScreen

object NavGraphContents {
    internal val galleryContent: @Composable (NavBackStackEntry) -> Unit = { GalleryScreen() }

    /**
     * Renders the same `GalleryScreen` as `galleryContent`, so two graph entries can show one
     * gallery.
     */
    internal val galleryAlternateContent: @Composable (NavBackStackEntry) -> Unit = { GalleryScreen() }

    internal val contactContent: @Composable (NavBackStackEntry) -> Unit = { ContactScreen() }
}
