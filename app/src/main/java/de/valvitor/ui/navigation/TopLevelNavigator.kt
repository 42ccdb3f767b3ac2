/*
 * Adapts a `NavHostController` to a plain (String) -> Unit function, so route callbacks always go
 * through `navigateTopLevel`.
 */
package de.valvitor.ui.navigation

import androidx.navigation.NavHostController

internal class TopLevelNavigator(private val controller: NavHostController) : Function1<String, Unit> {
    override fun invoke(route: String) {
        controller.navigateTopLevel(route)
    }
}
