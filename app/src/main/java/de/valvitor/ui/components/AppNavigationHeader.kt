/*
 * Draws the app's top navigation header and picks a single-row phone layout or a two-level tablet
 * layout from a flag. The current route drives everything: it picks which main link or section is
 * highlighted, and which submenu the tablet layout shows beneath. The submenu is plain data, a
 * list of label and route pairs that depends on the caller's permission and team state. In the
 * intern section, every entry after the one labelled "CMS" forms a branch that collapses behind
 * that entry. Whether the branch is open is local remembered state, and the composables render
 * from all of this without navigating on their own.
 */
package de.valvitor.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.valvitor.BuildConfig
import de.valvitor.R
import de.valvitor.ui.navigation.Destinations
import de.valvitor.ui.navigation.NavigationUiState
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary600
import de.valvitor.ui.theme.primary900

/**
 * Only lays out the header; all navigation goes through onNavigate. The gradient, padding and 8dp
 * gap between rows are shared by both layouts, and isTablet alone decides which one fills the
 * column.
 */
@Composable
fun AppNavigationHeader(
    currentRoute: String?,
    onNavigate: (String) -> Unit,
    isTablet: Boolean = false,
    state: NavigationUiState = NavigationUiState(),
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.horizontalGradient(listOf(accent900, primary900, accent900)))
            .padding(horizontal = 18.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (isTablet) {
            WebTabletNavigation(currentRoute, onNavigate, state)
        } else {
            CompactNavigation(currentRoute, onNavigate, state)
        }
    }
}

@Composable
private fun CompactNavigation(
    currentRoute: String?,
    onNavigate: (String) -> Unit,
    state: NavigationUiState = NavigationUiState(),
) {
    // remember(onNavigate) keeps one lambda instance across recompositions until onNavigate
    // changes, so BrandRow is not handed a new click handler on every pass.
    BrandRow(onClick = remember(onNavigate) { { onNavigate(Destinations.Login.route) } })
    // Each link gets weight(1f), so the visible links split the row width equally: five links get
    // a fifth each, or six each get a sixth when the CMS link appears.
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
        CompactLink("Start", Destinations.Home.route, currentRoute, onNavigate, Modifier.weight(1f))
        CompactLink("Termine", Destinations.Termine.route, currentRoute, onNavigate, Modifier.weight(1f))
        CompactLink("Spielplan", Destinations.Spielplan.route, currentRoute, onNavigate, Modifier.weight(1f))
        CompactLink("Galerie", Destinations.Gallery.route, currentRoute, onNavigate, Modifier.weight(1f))
        CompactLink("Kontakt", Destinations.Contact.route, currentRoute, onNavigate, Modifier.weight(1f))
        // Any one of the three permissions is enough to show the CMS link, the same condition
        // submenu uses to add its "CMS" entry.
        if (state.isAdmin || state.canAccessNewsletter || state.canAccessContactRequests) {
            CompactLink("CMS", Destinations.Cms.route, currentRoute, onNavigate, Modifier.weight(1f))
        }
    }
}

@Composable
private fun WebTabletNavigation(currentRoute: String?, onNavigate: (String) -> Unit, state: NavigationUiState) {
    // A null section, as for Start, Termine, Mitgliedschaft or Kontakt, gives an empty submenu
    // row.
    val section = menuSection(currentRoute)
    // Plain remember, not rememberSaveable, so the open or closed state of the CMS branch resets
    // when this composable leaves composition or the activity is recreated.
    var expandedCmsSection by remember { mutableStateOf(false) }
    // Collapses the CMS branch before navigating.
    val navigateFromHeader: (String) -> Unit = { route ->
        expandedCmsSection = false
        onNavigate(route)
    }
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Brand()
        Spacer(Modifier.width(16.dp))
        // weight(1f) gives the link row whatever width the brand and spacer leave.
        // horizontalScroll lets the links scroll sideways instead of being clipped when they don't
        // fit.
        Row(
            modifier = Modifier
                .weight(1f)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Start, Mitgliedschaft, Termine and Kontakt are marked only on an exact route match.
            // Verein, Mannschaften, Training, Newsletter and Intern are marked whenever the route
            // falls anywhere in their section.
            MainLink("Start", currentRoute == Destinations.Home.route, onClick = remember(navigateFromHeader) { { navigateFromHeader(Destinations.Home.route) } })
            MainLink("Verein", section == MenuSection.VEREIN, onClick = remember(navigateFromHeader) { { navigateFromHeader(Destinations.VereinAbout.route) } })
            MainLink("Mannschaften", section == MenuSection.MANNSCHAFTEN, onClick = remember(navigateFromHeader) { { navigateFromHeader(Destinations.Mannschaften.route) } })
            MainLink("Training", section == MenuSection.TRAINING, onClick = remember(navigateFromHeader) { { navigateFromHeader(Destinations.Training.route) } })
            MainLink("Mitgliedschaft", currentRoute == Destinations.Membership.route, onClick = remember(navigateFromHeader) { { navigateFromHeader(Destinations.Membership.route) } })
            MainLink("Termine", currentRoute == Destinations.Termine.route, onClick = remember(navigateFromHeader) { { navigateFromHeader(Destinations.Termine.route) } })
            if (state.showGallery) MainLink("Galerie", currentRoute == Destinations.Gallery.route, onClick = remember(onNavigate) { { onNavigate(Destinations.Gallery.route) } })
            MainLink("Newsletter", section == MenuSection.NEWSLETTER, onClick = remember(onNavigate) { { onNavigate(Destinations.NewsletterSubscribe.route) } })
            if (state.loggedIn) MainLink("Intern", section == MenuSection.INTERN, onClick = remember(onNavigate) { { onNavigate(Destinations.MemberArea.route) } })
            // highlighted = true gives Kontakt the filled background at all times, whether or not
            // it is the current route.
            MainLink("Kontakt", currentRoute == Destinations.Contact.route, highlighted = true, onClick = remember(navigateFromHeader) { { navigateFromHeader(Destinations.Contact.route) } })
            TextButton(onClick = remember(navigateFromHeader) { { navigateFromHeader(Destinations.Login.route) } }) { Text("Anmelden", color = Color(0xFFBBDEFB)) }
        }
    }
    // Worked example: a user with only canAccessNewsletter in the intern section gets 8 items.
    // These are the 5 member entries, then "CMS" at index 5, then "Übersicht" and "Newsletter".
    // cmsIndex is 5 and the branch holds the last two.
    val submenuItems = submenu(section, state)
    // Yields -1 when no entry is labelled "CMS", so the branch logic depends on that exact label
    // string.
    val cmsIndex = submenuItems.indexOfFirst { it.label == "CMS" }
    // With no CMS entry the branch is empty, so the expandable row below never shows.
    val cmsBranchItems = if (cmsIndex >= 0) submenuItems.subList(cmsIndex + 1, submenuItems.size) else emptyList()
    // Forces the branch open while the current route is one of its entries, so the selected CMS
    // page stays visible. The CMS route itself counts, because the branch's "Übersicht" entry
    // shares that route.
    if (cmsBranchItems.any { it.route == currentRoute }) expandedCmsSection = true
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(top = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each submenu item takes one of three paths. The CMS entry becomes a toggle, items after
        // it are left out of this row, and every other item navigates.
        submenuItems.forEachIndexed { index, item ->
            if (index == cmsIndex) {
                // The CMS entry only opens or closes the branch and does not navigate. It still
                // shows as selected on the CMS route.
                SubLink(
                    label = item.label,
                    selected = item.route == currentRoute,
                    onClick = { expandedCmsSection = !expandedCmsSection },
                )
            } else if (index > cmsIndex && cmsIndex >= 0) {
                // Items after the CMS entry are shown in the expandable row below.
            } else {
                // When cmsIndex is -1 the first two conditions never match for any index of 0 or
                // more, so every item lands here.
                SubLink(item.label, item.route == currentRoute, remember(navigateFromHeader, item) { { navigateFromHeader(item.route) } })
            }
        }
    }
    // Both conditions are needed. Without the isNotEmpty check, a leftover expanded flag would
    // draw an empty row.
    if (expandedCmsSection && cmsBranchItems.isNotEmpty()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(top = 6.dp, bottom = 3.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // These links call onNavigate directly, so picking a branch page does not change the
            // expanded flag.
            cmsBranchItems.forEach { item ->
                SubLink(item.label, item.route == currentRoute, remember(item, onNavigate) { { onNavigate(item.route) } })
            }
        }
    }
}

/**
 * The weighted spacer pushes the "Anmelden" button to the right edge of the compact layout.
 */
@Composable private fun BrandRow(onClick: () -> Unit) { Row(verticalAlignment = Alignment.CenterVertically) { Brand(); Spacer(Modifier.weight(1f)); TextButton(onClick = onClick) { Text("Anmelden", color = Color(0xFFBBDEFB)) } } }
/**
 * The environment badge appears only when BuildConfig.ENVIRONMENT_NAME holds non-blank text.
 * Otherwise the brand is just the logo and the two-colour name.
 */
@Composable private fun Brand() { Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) { Image(painter = painterResource(R.drawable.harheimer_tc_logo), contentDescription = "Harheimer TC Logo", modifier = Modifier.size(42.dp)); Spacer(Modifier.width(10.dp)); Text("Harheimer ", color = Color.White, style = MaterialTheme.typography.titleLarge); Text("TC", color = Color(0xFFF87171), style = MaterialTheme.typography.titleLarge); if (BuildConfig.ENVIRONMENT_NAME.isNotBlank()) Text(BuildConfig.ENVIRONMENT_NAME, modifier = Modifier.padding(start = 8.dp).background(primary600, RoundedCornerShape(5.dp)).padding(horizontal = 6.dp, vertical = 3.dp), color = Color.White, style = MaterialTheme.typography.labelSmall) } }

/**
 * A link that is selected or highlighted gets the filled background and full-opacity text. Any
 * other link is transparent with text at 0.82 alpha.
 */
@Composable private fun MainLink(label: String, selected: Boolean, highlighted: Boolean = false, onClick: () -> Unit) { Surface(modifier = Modifier.clickable(onClick = onClick), shape = RoundedCornerShape(8.dp), color = if (selected || highlighted) primary600 else Color.Transparent) { Text(label, modifier = Modifier.padding(horizontal = 10.dp, vertical = 9.dp), color = Color.White.copy(alpha = if (selected || highlighted) 1f else 0.82f), style = MaterialTheme.typography.labelSmall, maxLines = 1) } }
/**
 * A link counts as selected only when its own route equals currentRoute exactly. The caller's
 * modifier, which carries the row weight, is chained before clickable.
 */
@Composable private fun CompactLink(label: String, route: String, currentRoute: String?, onNavigate: (String) -> Unit, modifier: Modifier = Modifier) { Surface(modifier = modifier.clickable { onNavigate(route) }, shape = RoundedCornerShape(8.dp), color = if (route == currentRoute) primary600 else Color.Transparent) { Text(label, modifier = Modifier.padding(horizontal = 2.dp, vertical = 9.dp), color = if (route == currentRoute) Color.White else Color(0xFFD4D4D8), style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center, maxLines = 1) } }
@Composable private fun SubLink(label: String, selected: Boolean, onClick: () -> Unit) { Surface(modifier = Modifier.clickable(onClick = onClick), shape = RoundedCornerShape(5.dp), color = if (selected) primary600 else Color.Transparent) { Text(label, modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp), color = if (selected) Color.White else Color(0xFFD4D4D8), style = MaterialTheme.typography.labelSmall, maxLines = 1) } }
/**
 * Maps each known route to its section. Gallery belongs to VEREIN, and all member and CMS routes
 * belong to INTERN. Any other route that starts with "mannschaften/" counts as MANNSCHAFTEN, which
 * covers team detail pages not listed here. Everything else gives null.
 */
private fun menuSection(route: String?): MenuSection? = when (route) { Destinations.VereinAbout.route, Destinations.Vorstand.route, Destinations.Geschichte.route, Destinations.Satzung.route, Destinations.Vereinsmeisterschaften.route, Destinations.Links.route, Destinations.Impressum.route, Destinations.Gallery.route -> MenuSection.VEREIN; Destinations.Mannschaften.route, Destinations.Spielplan.route, Destinations.Spielsysteme.route -> MenuSection.MANNSCHAFTEN; Destinations.Training.route, Destinations.Trainer.route, Destinations.Anfaenger.route, Destinations.Regeln.route -> MenuSection.TRAINING; Destinations.NewsletterSubscribe.route, Destinations.NewsletterUnsubscribe.route, Destinations.NewsletterConfirm.route, Destinations.NewsletterConfirmed.route, Destinations.NewsletterUnsubscribed.route -> MenuSection.NEWSLETTER; Destinations.MemberArea.route, Destinations.Members.route, Destinations.MemberNews.route, Destinations.Profile.route, Destinations.MemberApi.route, Destinations.CmsStartseite.route, Destinations.CmsInhalte.route, Destinations.CmsVereinsmeisterschaften.route, Destinations.CmsSportbetrieb.route, Destinations.CmsMitgliederverwaltung.route, Destinations.CmsNewsletter.route, Destinations.CmsContactRequests.route, Destinations.CmsEinstellungen.route, Destinations.CmsBenutzer.route, Destinations.CmsPasswordResetDiagnostics.route, Destinations.Cms.route -> MenuSection.INTERN; else -> if (route?.startsWith("mannschaften/") == true) MenuSection.MANNSCHAFTEN else null }
/**
 * Builds the submenu entries for a section. MANNSCHAFTEN has "Übersicht", then one entry per team
 * in state order, then the two schedule entries, so three teams give six entries. INTERN always
 * has five member entries. Any of the three permissions adds "CMS" and "Übersicht", isAdmin adds
 * eight admin pages, and each of the other two flags adds its own page.
 */
private fun submenu(section: MenuSection?, state: NavigationUiState): List<MenuTarget> = when (section) { MenuSection.VEREIN -> listOf(MenuTarget("Über uns", Destinations.VereinAbout.route), MenuTarget("Vorstand", Destinations.Vorstand.route), MenuTarget("Geschichte", Destinations.Geschichte.route), MenuTarget("Satzung", Destinations.Satzung.route), MenuTarget("Vereinsmeisterschaften", Destinations.Vereinsmeisterschaften.route), MenuTarget("Galerie", Destinations.Gallery.route), MenuTarget("Links", Destinations.Links.route), MenuTarget("Impressum", Destinations.Impressum.route)); MenuSection.MANNSCHAFTEN -> listOf(MenuTarget("Übersicht", Destinations.Mannschaften.route)) + state.teams.map { team -> MenuTarget(team.mannschaft, Destinations.MannschaftDetail.create(team.slug)) } + listOf(MenuTarget("Spielpläne", Destinations.Spielplan.route), MenuTarget("Spielsysteme", Destinations.Spielsysteme.route)); MenuSection.TRAINING -> listOf(MenuTarget("Trainingszeiten", Destinations.Training.route), MenuTarget("Trainer", Destinations.Trainer.route), MenuTarget("Anfänger", Destinations.Anfaenger.route), MenuTarget("TT-Regeln", Destinations.Regeln.route)); MenuSection.NEWSLETTER -> listOf(MenuTarget("Abonnieren", Destinations.NewsletterSubscribe.route), MenuTarget("Abmelden", Destinations.NewsletterUnsubscribe.route), MenuTarget("Bestätigt", Destinations.NewsletterConfirmed.route)); MenuSection.INTERN -> buildList { add(MenuTarget("Übersicht", Destinations.MemberArea.route)); add(MenuTarget("Mitgliederliste", Destinations.Members.route)); add(MenuTarget("News", Destinations.MemberNews.route)); add(MenuTarget("Mein Profil", Destinations.Profile.route)); add(MenuTarget("API-Dokumentation", Destinations.MemberApi.route)); if (state.isAdmin || state.canAccessContactRequests || state.canAccessNewsletter) add(MenuTarget("CMS", Destinations.Cms.route)); if (state.isAdmin || state.canAccessContactRequests || state.canAccessNewsletter) add(MenuTarget("Übersicht", Destinations.Cms.route)); if (state.isAdmin) add(MenuTarget("Startseite", Destinations.CmsStartseite.route)); if (state.isAdmin) add(MenuTarget("Inhalte", Destinations.CmsInhalte.route)); if (state.isAdmin) add(MenuTarget("Vereinsmeisterschaften", Destinations.CmsVereinsmeisterschaften.route)); if (state.isAdmin) add(MenuTarget("Sportbetrieb", Destinations.CmsSportbetrieb.route)); if (state.isAdmin) add(MenuTarget("Mitgliederverwaltung", Destinations.CmsMitgliederverwaltung.route)); if (state.canAccessNewsletter) add(MenuTarget("Newsletter", Destinations.CmsNewsletter.route)); if (state.canAccessContactRequests) add(MenuTarget("Kontaktanfragen", Destinations.CmsContactRequests.route)); if (state.isAdmin) add(MenuTarget("Einstellungen", Destinations.CmsEinstellungen.route)); if (state.isAdmin) add(MenuTarget("Benutzer", Destinations.CmsBenutzer.route)); if (state.isAdmin) add(MenuTarget("Reset-Diagnose", Destinations.CmsPasswordResetDiagnostics.route)) }; null -> emptyList() }

private val loginLabel: @Composable RowScope.() -> Unit = { Text("Login", color = Color.White) }

/** The header's sections; a route's section picks the submenu shown under the main links. */
private enum class MenuSection { VEREIN, MANNSCHAFTEN, TRAINING, NEWSLETTER, INTERN }

/**
 * One submenu entry. The label is both display text and the key for locating the CMS branch, so
 * renaming the "CMS" label changes how the branch is split.
 */
private data class MenuTarget(val label: String, val route: String)
