package de.valvitor.repositories

import de.valvitor.data.ConfigResponse
import de.valvitor.data.LinkDto
import de.valvitor.data.LinkSectionDto

/**
 * The link sections of the Links page: those the club configured, or the associations' links
 * when there are none (also when the config could not be loaded).
 */
fun linkSections(config: ConfigResponse): List<LinkSectionDto> = config.links.ifEmpty {
    listOf(
        LinkSectionDto(
            title = "Verbände",
            items = listOf(
                LinkDto("Deutscher Tischtennis-Bund", "https://www.tischtennis.de", "Regeln, Satzung und Ordnungen"),
                LinkDto("Hessischer Tischtennis-Verband", "https://www.httv.de", "Ligen und Turniere in Hessen"),
            ),
        ),
    )
}
