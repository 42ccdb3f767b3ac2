/*
 * Defines every navigation route of the app as a singleton subclass of one sealed class, so
 * screens are reached through an object instead of a string literal. Routes with a `{slug}` or
 * `{token}` placeholder are patterns for the graph, and their `create` functions build the
 * concrete path to navigate to. Related screens share a path prefix such as "training/",
 * "verein/", "intern/" or "cms/".
 */
package de.valvitor.ui.navigation

sealed class Destinations(val route: String) {
    object Home : Destinations("home")
    object Termine : Destinations("termine")
    object Mannschaften : Destinations("mannschaften")
    object MannschaftDetail : Destinations("mannschaften/{slug}") {
        /**
         * Fills the `{slug}` placeholder, so create("herren-1") gives "mannschaften/herren-1". The
         * slug must be a single path segment without "/" for the result to match the pattern.
         */
        fun create(slug: String) = "mannschaften/$slug"
    }

    // Legacy-Route mit Singular-Pfad
    object MannschaftLegacyDetail : Destinations("mannschaft/{slug}") {
        /**
         * Builds the singular form, so create("herren-1") gives "mannschaft/herren-1". This string
         * does not match the plural `MannschaftDetail` pattern.
         */
        fun create(slug: String) = "mannschaft/$slug"
    }
    /**
     * Shares the "mannschaften/" prefix with `MannschaftDetail`, so a team slug of "spielsysteme"
     * would produce exactly this route string.
     */
    object Spielsysteme : Destinations("mannschaften/spielsysteme")
    object Spielplan : Destinations("spielplan")
    object Vereinsmeisterschaften : Destinations("verein/vereinsmeisterschaften")
    object Training : Destinations("training")
    object Trainer : Destinations("training/trainer")
    object Regeln : Destinations("training/regeln")
    object VereinAbout : Destinations("verein/about")
    object Geschichte : Destinations("verein/geschichte")
    object Satzung : Destinations("verein/satzung")
    object Vorstand : Destinations("verein/vorstand")
    object Links : Destinations("verein/links")
    object Gallery : Destinations("gallery")
    object Anfaenger : Destinations("training/anfaenger")
    object Contact : Destinations("contact")
    object Membership : Destinations("membership")
    object Login : Destinations("login")
    object PasswordReset : Destinations("passwordReset")
    object Register : Destinations("register")
    /**
     * Root of the member area. `Members`, `Profile`, `MemberNews` and `MemberApi` nest under its
     * "intern/" prefix.
     */
    object MemberArea : Destinations("intern")
    object Members : Destinations("intern/mitglieder")
    object Profile : Destinations("intern/profil")
    object MemberNews : Destinations("intern/news")
    object MemberApi : Destinations("intern/api")
    object Cms : Destinations("cms")

    /**
     * Each CMS sub-route below extends the "cms" root path with one segment.
     */
    object CmsInhalte : Destinations("cms/inhalte")
    object CmsMitgliederverwaltung : Destinations("cms/mitgliederverwaltung")
    object CmsBenutzer : Destinations("cms/benutzer")
    object CmsNewsletter : Destinations("cms/newsletter")
    object CmsStartseite : Destinations("cms/startseite")
    object CmsEinstellungen : Destinations("cms/einstellungen")
    object CmsVereinsmeisterschaften : Destinations("cms/vereinsmeisterschaften")
    object CmsSportbetrieb : Destinations("cms/sportbetrieb")
    object CmsContactRequests : Destinations("cms/kontaktanfragen")
    object CmsPasswordResetDiagnostics : Destinations("cms/passwort-reset-diagnose")
    object Impressum : Destinations("impressum")
    object NewsletterSubscribe : Destinations("newsletter/subscribe")
    object NewsletterUnsubscribe : Destinations("newsletter/unsubscribe")
    /** The token comes from the confirmation link the server mails, which opens this route. */
    object NewsletterConfirm : Destinations("newsletter/confirm?token={token}")
    /**
     * `NewsletterConfirm` above has no `create` helper, so its token has to reach the route
     * through the incoming link.
     */
    object NewsletterConfirmed : Destinations("newsletter/confirmed")
    object NewsletterUnsubscribed : Destinations("newsletter/unsubscribed")
}
