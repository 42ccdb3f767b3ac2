/*
 * Builds the app's navigation host and, on screens at least 600dp wide, a shared header above it.
 * NavGraph turns the current back stack entry into a route string for the header and refreshes the
 * session through NavigationViewModel whenever that route changes. The header navigates with
 * navigateTopLevel, which pops back to Home and either saves and restores each section's stack or,
 * for team sub-pages, opens a fresh copy. Every screen also receives a flag that is true only when
 * the header is hidden.
 */
package de.valvitor.ui.navigation

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.navDeepLink
import de.valvitor.ui.components.AppNavigationHeader
import de.valvitor.ui.screens.cms.CmsBenutzerScreen
import de.valvitor.ui.screens.cms.CmsContactRequestsScreen
import de.valvitor.ui.screens.cms.CmsDashboardScreen
import de.valvitor.ui.screens.cms.CmsEinstellungenScreen
import de.valvitor.ui.screens.cms.CmsInhalteScreen
import de.valvitor.ui.screens.cms.CmsMitgliederverwaltungScreen
import de.valvitor.ui.screens.cms.CmsNewsletterScreen
import de.valvitor.ui.screens.cms.CmsPasswordResetDiagnosticsScreen
import de.valvitor.ui.screens.cms.CmsSportbetriebScreen
import de.valvitor.ui.screens.cms.CmsStartseiteScreen
import de.valvitor.ui.screens.cms.CmsVereinsmeisterschaftenScreen
import de.valvitor.ui.screens.home.HomeScreen
import de.valvitor.ui.screens.login.LoginScreen
import de.valvitor.ui.screens.login.PasswordResetScreen
import de.valvitor.ui.screens.login.RegisterScreen
import de.valvitor.ui.screens.mannschaften.MannschaftDetailScreen
import de.valvitor.ui.screens.mannschaften.MannschaftenScreen
import de.valvitor.ui.screens.memberarea.MemberApiScreen
import de.valvitor.ui.screens.memberarea.MemberAreaScreen
import de.valvitor.ui.screens.memberarea.MemberNewsScreen
import de.valvitor.ui.screens.memberarea.MembersScreen
import de.valvitor.ui.screens.membership.MembershipScreen
import de.valvitor.ui.screens.newsletter.NewsletterConfirmScreen
import de.valvitor.ui.screens.newsletter.NewsletterConfirmedScreen
import de.valvitor.ui.screens.newsletter.NewsletterSubscribeScreen
import de.valvitor.ui.screens.newsletter.NewsletterUnsubscribeScreen
import de.valvitor.ui.screens.newsletter.NewsletterUnsubscribedScreen
import de.valvitor.ui.screens.profile.ProfileScreen
import de.valvitor.ui.screens.publicpages.ImpressumScreen
import de.valvitor.ui.screens.publicpages.RegelnScreen
import de.valvitor.ui.screens.publicpages.SpielsystemeScreen
import de.valvitor.ui.screens.publicpages.VereinsmeisterschaftenScreen
import de.valvitor.ui.screens.publicpages.AboutScreen
import de.valvitor.ui.screens.publicpages.GeschichteScreen
import de.valvitor.ui.screens.publicpages.LinksScreen
import de.valvitor.ui.screens.publicpages.SatzungScreen
import de.valvitor.ui.screens.publicpages.VorstandScreen
import de.valvitor.ui.screens.spielplan.SpielplanScreen
import de.valvitor.ui.screens.termine.TermineScreen
import de.valvitor.ui.screens.training.AnfaengerScreen
import de.valvitor.ui.screens.training.TrainerScreen
import de.valvitor.ui.screens.training.TrainingScreen

@Composable
fun NavGraph(
    navController: NavHostController,
    startDestination: String = Destinations.Home.route,
    model: NavigationViewModel? = null,
) {
    // An injected model takes priority, so a caller can supply its own instance; otherwise Hilt
    // provides one scoped to the current owner.
    val navigationViewModel = model ?: hiltViewModel<NavigationViewModel>()
    val backStackEntry by navController.currentBackStackEntryAsState()
    // The header gets a concrete route rather than the pattern: for the MannschaftDetail pattern
    // the slug is put back in through create(slug), so each team has its own route. If the slug
    // argument is missing, the route becomes null. All other routes, including
    // MannschaftLegacyDetail, pass through as their pattern strings.
    val route = when (val current = backStackEntry?.destination?.route) {
        Destinations.MannschaftDetail.route -> backStackEntry?.arguments?.getString("slug")?.let { Destinations.MannschaftDetail.create(it) }
        else -> current
    }
    // The state is collected here but read only through state.value in the header, so narrow
    // layouts subscribe without using it.
    val state = navigationViewModel.state.collectAsState()
    // Keyed on the computed route, this runs once on first composition and again on each route
    // change. Moving between two team detail pages refreshes the session, because their slugs make
    // the routes differ. Navigating again to the same route does not restart it.
    LaunchedEffect(route) { navigationViewModel.refreshSession() }

    // maxWidth comes from the constraints of this full-size box, so the split follows the window
    // width, not the device type. For example, 599dp gives the narrow layout and 600dp the wide
    // one.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Wide layouts show the shared header; narrow ones let each screen draw its own
        val desktop = maxWidth >= 600.dp
        Column(modifier = Modifier.fillMaxSize()) {
            if (desktop) {
                // isTablet is fixed to true, since this branch runs only when the wide layout is
                // active.
                AppNavigationHeader(
                    currentRoute = route,
                    onNavigate = navController::navigateTopLevel,
                    isTablet = true,
                    state = state.value,
                )
            }
            // weight(1f) gives the host the height left below the header, or the full column when
            // the header is absent.
            NavHost(
                navController = navController,
                startDestination = startDestination,
                modifier = Modifier.weight(1f),
            ) {
                // The second argument to each screen is true on narrow layouts, which matches the
                // case where NavGraph draws no shared header.
                composable(Destinations.Home.route) { HomeScreen(navController, !desktop) }
                composable(Destinations.VereinAbout.route) { AboutScreen(navController, !desktop) }
                composable(Destinations.Vorstand.route) { VorstandScreen(navController, !desktop) }
                composable(Destinations.Geschichte.route) { GeschichteScreen(navController, !desktop) }
                composable(Destinations.Satzung.route) { SatzungScreen(navController, !desktop) }
                composable(Destinations.Vereinsmeisterschaften.route) { VereinsmeisterschaftenScreen(navController, !desktop) }
                composable(Destinations.Links.route) { LinksScreen(navController, !desktop) }
                composable(Destinations.Impressum.route) { ImpressumScreen(navController, !desktop) }
                composable(Destinations.Mannschaften.route) { MannschaftenScreen(navController, !desktop) }
                // These literal routes are matched exactly and show the same list screen as the
                // Mannschaften destination, with no argument to tell them apart.
                composable("mannschaften/herren") { MannschaftenScreen(navController, !desktop) }
                composable("mannschaften/damen") { MannschaftenScreen(navController, !desktop) }
                composable("mannschaften/jugend") { MannschaftenScreen(navController, !desktop) }
                // A missing slug argument is passed on as an empty string instead of null.
                composable(Destinations.MannschaftDetail.route) { entry ->
                    MannschaftDetailScreen(entry.arguments?.getString("slug").orEmpty(), navController, !desktop)
                }
                // This second pattern opens the same detail screen, but the header receives its
                // raw pattern because only MannschaftDetail is rewritten above.
                composable(Destinations.MannschaftLegacyDetail.route) { entry ->
                    MannschaftDetailScreen(entry.arguments?.getString("slug").orEmpty(), navController, !desktop)
                }
                composable(Destinations.Termine.route) { TermineScreen(navController, !desktop) }
                composable(Destinations.Spielplan.route) { SpielplanScreen(navController, !desktop) }
                composable(Destinations.Spielsysteme.route) { SpielsystemeScreen(navController, !desktop) }
                // This alias, like the other string routes below, reaches a screen that already
                // has a Destinations entry, so links using either form open the same screen.
                composable("spielsysteme") { SpielsystemeScreen(navController, !desktop) }
                composable(Destinations.Training.route) { TrainingScreen(navController, !desktop) }
                composable(Destinations.Trainer.route) { TrainerScreen(navController, !desktop) }
                composable(Destinations.Anfaenger.route) { AnfaengerScreen(navController, !desktop) }
                composable(Destinations.Regeln.route) { RegelnScreen(navController, !desktop) }
                composable("tt-regeln") { RegelnScreen(navController, !desktop) }
                composable("verein/tt-regeln") { RegelnScreen(navController, !desktop) }
                // The gallery and contact entries pass the back stack entry to NavGraphContents
                // instead of the controller and layout flag used by the other entries.
                composable(Destinations.Gallery.route) { NavGraphContents.galleryContent(it) }
                composable("galerie") { NavGraphContents.galleryAlternateContent(it) }
                composable(Destinations.NewsletterSubscribe.route) { NewsletterSubscribeScreen(navController, !desktop) }
                composable(Destinations.NewsletterUnsubscribe.route) { NewsletterUnsubscribeScreen(navController, !desktop) }
                // The deep link pattern is the route placed after a fixed web host, so opening a
                // matching link lands directly on this screen. The token is read as a nullable
                // string and passed on unchecked, so the screen must handle its absence.
                composable(Destinations.NewsletterConfirm.route, deepLinks = listOf(navDeepLink { uriPattern = "https://club.example/${Destinations.NewsletterConfirm.route}" })) {
                    NewsletterConfirmScreen(navController, !desktop, it.arguments?.getString("token"))
                }
                composable(Destinations.NewsletterConfirmed.route) { NewsletterConfirmedScreen(navController, !desktop) }
                composable(Destinations.NewsletterUnsubscribed.route) { NewsletterUnsubscribedScreen(navController, !desktop) }
                composable(Destinations.Contact.route) { NavGraphContents.contactContent(it) }
                composable(Destinations.Membership.route) { MembershipScreen(navController, !desktop) }
                composable(Destinations.Login.route) { LoginScreen(navController, !desktop) }
                composable(Destinations.PasswordReset.route) { PasswordResetScreen(navController, !desktop) }
                composable(Destinations.Register.route) { RegisterScreen(navController, !desktop) }
                // These aliases also duplicate existing destinations; each string must stay
                // distinct from every Destinations route, or two entries would claim the same
                // route.
                composable("ueber-uns") { AboutScreen(navController, !desktop) }
                composable("geschichte") { GeschichteScreen(navController, !desktop) }
                composable("satzung") { SatzungScreen(navController, !desktop) }
                composable(Destinations.MemberArea.route) { MemberAreaScreen(navController, !desktop) }
                composable(Destinations.Members.route) { MembersScreen(navController, !desktop) }
                composable(Destinations.MemberNews.route) { MemberNewsScreen(navController, !desktop) }
                composable(Destinations.Profile.route) { ProfileScreen(navController, !desktop) }
                composable(Destinations.MemberApi.route) { MemberApiScreen(navController, !desktop) }
                composable(Destinations.CmsStartseite.route) { CmsStartseiteScreen(navController, !desktop) }
                composable(Destinations.CmsInhalte.route) { CmsInhalteScreen(navController, !desktop) }
                composable(Destinations.CmsVereinsmeisterschaften.route) { CmsVereinsmeisterschaftenScreen(navController, !desktop) }
                composable(Destinations.CmsSportbetrieb.route) { CmsSportbetriebScreen(navController, !desktop) }
                composable(Destinations.CmsMitgliederverwaltung.route) { CmsMitgliederverwaltungScreen(navController, !desktop) }
                composable(Destinations.CmsNewsletter.route) { CmsNewsletterScreen(navController, !desktop) }
                composable(Destinations.CmsContactRequests.route) { CmsContactRequestsScreen(navController, !desktop) }
                composable(Destinations.CmsEinstellungen.route) { CmsEinstellungenScreen(navController, !desktop) }
                composable(Destinations.CmsBenutzer.route) { CmsBenutzerScreen(navController, !desktop) }
                composable(Destinations.CmsPasswordResetDiagnostics.route) { CmsPasswordResetDiagnosticsScreen(navController, !desktop) }
                // Every route here is an exact or pattern match, so the order of registration does
                // not choose between entries.
                composable(Destinations.Cms.route) { CmsDashboardScreen(navController, !desktop) }
            }
        }
    }
}

// Team sub-pages skip single-top and state restoring; all other targets reuse the saved top-level state
internal fun NavHostController.navigateTopLevel(route: String) {
    // Team sub-pages are detected by prefix, with the Spielsysteme route excluded by an exact
    // comparison. For "mannschaften/herren" the flag is true, so all three options below are
    // false. For any route without that prefix, all three are true.
    val singleTeamSelection = route.startsWith("mannschaften/") && route != Destinations.Spielsysteme.route
    // For team sub-pages, the entries above Home are popped without being saved and a new copy is
    // always pushed. For other targets, the entries above Home are saved, an existing top copy is
    // reused, and a previously saved stack for that route is restored. Home itself stays, because
    // popUpTo is not inclusive here.
    navigate(route) {
        launchSingleTop = !singleTeamSelection
        restoreState = !singleTeamSelection
        popUpTo(Destinations.Home.route) { saveState = !singleTeamSelection }
    }
}
