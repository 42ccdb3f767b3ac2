/*
 * Holds the Moshi-parsed shapes of the public club content. The defaults fill fields the server
 * leaves out, so a sparse answer still parses. Wrapper classes mirror the JSON nesting of each
 * answer, and Mannschaft, MeisterschaftResult and Spielsystem come from the repositories package.
 * ConfigResponse is read publicly and sent back whole by the CMS, so its defaults also become what
 * a save writes for any field that was missing when it was read.
 */
package de.valvitor.data

import de.valvitor.repositories.Mannschaft
import de.valvitor.repositories.MeisterschaftResult
import de.valvitor.repositories.Spielsystem

// The public club content: Termine, news, the Spielplan with its tables, the club config,
// teams, championships and the gallery.

/** datum is ISO (yyyy-MM-dd), uhrzeit HH:mm or null. */
data class TerminDto(
    val datum: String = "",
    val uhrzeit: String? = null,
    val titel: String = "",
    val beschreibung: String? = null,
    val kategorie: String? = null,
)

/**
 * An answer without termine reads as an empty list, not an error.
 */
data class TermineResponse(val termine: List<TerminDto> = emptyList())

/** content is HTML; created, updated and expiresAt are ISO-8601. */
data class NewsDto(
    val id: Int? = null,
    val title: String = "",
    val content: String = "",
    val isPublic: Boolean = true,
    val isHidden: Boolean = false,
    val expiresAt: String? = null,
    val author: String? = null,
    val created: String? = null,
    val updated: String? = null,
)

data class NewsResponse(val news: List<NewsDto> = emptyList())

/**
 * No defaults, so the caller names every field; a null expiresAt is sent as JSON null rather than
 * left out.
 */
data class NewsSaveRequest(
    val id: Int?,
    val title: String,
    val content: String,
    val isPublic: Boolean,
    val isHidden: Boolean,
    val expiresAt: String?,
)

/** slug like "24--25", label like "2024/25". */
data class SeasonDto(val slug: String = "", val label: String = "")

/** One game; termin is "dd.MM.yyyy HH:mm", spieleHeim/spieleGast the games won by each side. */
data class SpielDto(
    val termin: String = "",
    val heimMannschaft: String = "",
    val gastMannschaft: String = "",
    val heimAltersklasse: String = "",
    val gastAltersklasse: String = "",
    val altersklasse: String = "",
    val staffel: String = "",
    val liga: String = "",
    val runde: String? = null,
    val spieleHeim: String = "",
    val spieleGast: String = "",
)

/**
 * An answer without data or seasons reads as empty lists, and one without season as an empty
 * string.
 */
data class SpielplanResponse(
    val data: List<SpielDto> = emptyList(),
    val seasons: List<SeasonDto> = emptyList(),
    val season: String = "",
)

/**
 * games and points stay text as the server sends them; only the counts are numbers, each 0 when
 * missing.
 */
data class LeagueTableRowDto(
    val position: Int = 0,
    val teamName: String = "",
    val matches: Int = 0,
    val wins: Int = 0,
    val draws: Int = 0,
    val losses: Int = 0,
    val games: String = "",
    val points: String = "",
)

data class LeagueTableDto(val leagueTable: List<LeagueTableRowDto>? = null)

data class TeamTableContainer(val table: LeagueTableDto? = null)

/**
 * The rows sit at table.table.leagueTable. Every level may be null, so a reader needs safe calls
 * and treats any missing level as no table.
 */
data class TeamTableResponse(val table: TeamTableContainer? = null)

data class MannschaftenResponse(val mannschaften: List<Mannschaft> = emptyList())

/** Year remarks are results with a note and no category. */
data class VereinsmeisterschaftenResponse(val results: List<MeisterschaftResult> = emptyList())

data class HomepageSectionConfigDto(
    val season: String? = null,
    val teamName: String? = null,
    val teamAgeGroup: String? = null,
)

/** id names the section kind; key tells apart several sections of one kind. */
data class HomepageSectionDto(
    val id: String,
    val enabled: Boolean = true,
    val key: String? = null,
    val config: HomepageSectionConfigDto? = null,
)

/**
 * A null sections means the config lists none. Each section needs an id, because
 * HomepageSectionDto.id has no default and a section without it fails the parse.
 */
data class HomepageConfigDto(val sections: List<HomepageSectionDto>? = null)

data class BoardMemberDto(
    val vorname: String = "",
    val nachname: String = "",
    val strasse: String = "",
    val plz: String = "",
    val ort: String = "",
    val telefon: String = "",
    val email: String = "",
    val imageFilename: String? = null,
)

/**
 * Six fixed offices, each an empty BoardMemberDto when absent, so a reader never meets null here.
 */
data class VorstandDto(
    val vorsitzender: BoardMemberDto = BoardMemberDto(),
    val stellvertreter: BoardMemberDto = BoardMemberDto(),
    val kassenwart: BoardMemberDto = BoardMemberDto(),
    val schriftfuehrer: BoardMemberDto = BoardMemberDto(),
    val sportwart: BoardMemberDto = BoardMemberDto(),
    val jugendwart: BoardMemberDto = BoardMemberDto(),
)

data class VereinConfigDto(
    val name: String = "",
    val strasse: String = "",
    val plz: String = "",
    val ort: String = "",
    val useVorsitzenderAddress: Boolean = false,
)

data class WebsiteConfigDto(val verantwortlicher: BoardMemberDto = BoardMemberDto())

data class SatzungDto(val content: String = "", val pdfUrl: String = "")

/** HTML of the club pages. */
data class SeitenDto(
    val ueberUns: String? = null,
    val geschichte: String? = null,
    val satzung: SatzungDto? = null,
)

data class TrainingOrtDto(
    val name: String = "",
    val strasse: String = "",
    val plz: String = "",
    val ort: String = "",
)

data class TrainingTimeDto(
    val tag: String = "",
    val von: String = "",
    val bis: String = "",
    val gruppe: String = "",
    val info: String? = null,
)

data class TrainingConfigDto(
    val ort: TrainingOrtDto = TrainingOrtDto(),
    val zeiten: List<TrainingTimeDto> = emptyList(),
)

data class TrainerDto(
    val name: String = "",
    val lizenz: String = "",
    val schwerpunkt: String = "",
    val zusatz: String? = null,
)

data class LinkDto(val label: String = "", val href: String = "", val description: String? = null)

data class LinkSectionDto(val title: String = "", val items: List<LinkDto> = emptyList())

/** The club's whole configuration, as the public pages read it and the CMS saves it. */
data class ConfigResponse(
    val homepage: HomepageConfigDto? = null,
    val seiten: SeitenDto? = null,
    val vorstand: VorstandDto = VorstandDto(),
    val verein: VereinConfigDto = VereinConfigDto(),
    val website: WebsiteConfigDto = WebsiteConfigDto(),
    val training: TrainingConfigDto = TrainingConfigDto(),
    val trainer: List<TrainerDto> = emptyList(),
    val links: List<LinkSectionDto> = emptyList(),
)

/**
 * isPublic defaults to true, so an image whose answer lacks the flag counts as public.
 */
data class GalleryImageDto(
    val id: String = "",
    val title: String? = null,
    val description: String? = null,
    val isPublic: Boolean = true,
    val uploadedAt: String? = null,
)

/**
 * Example: total 45 with perPage 20 fills three pages (45 / 20, rounded up), the last holding 5
 * images; page counts from 1.
 */
data class GalleryPaginationDto(
    val page: Int = 1,
    val perPage: Int = 0,
    val total: Int = 0,
)

/** categories are the albums of the images the caller may see. */
data class GalleryListResponse(
    val images: List<GalleryImageDto>? = null,
    val pagination: GalleryPaginationDto? = null,
    val categories: List<String>? = null,
)

/**
 * success defaults to false, so an answer without that field reads as a failed upload.
 */
data class GalleryUploadResponse(val success: Boolean = false, val message: String? = null)

data class SpielsystemeResponse(val systems: List<Spielsystem> = emptyList())
