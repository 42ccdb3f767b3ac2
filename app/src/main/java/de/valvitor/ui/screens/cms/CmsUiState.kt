package de.valvitor.ui.screens.cms

import de.valvitor.data.CmsUserDto
import de.valvitor.data.ConfigResponse
import de.valvitor.data.ContactRequestDto
import de.valvitor.data.NewsDto
import de.valvitor.data.NewsletterDto
import de.valvitor.data.NewsletterGroupDto
import de.valvitor.data.PasswordResetAttemptDto
import de.valvitor.repositories.MeisterschaftResult

/** Every CMS section at once; a section that failed to load is empty (config null). */
data class CmsUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val config: ConfigResponse? = null,
    val users: List<CmsUserDto> = emptyList(),
    val contactRequests: List<ContactRequestDto> = emptyList(),
    val newsletters: List<NewsletterDto> = emptyList(),
    val newsletterGroups: List<NewsletterGroupDto> = emptyList(),
    val passwordResetAttempts: List<PasswordResetAttemptDto> = emptyList(),
    val passwordResetMatchingUsers: List<CmsUserDto> = emptyList(),
    val passwordResetRetentionHours: Int = 72,
    val passwordResetSearchedEmail: String = "",
    val passwordResetFailedOnly: Boolean = false,
    val news: List<NewsDto> = emptyList(),
    val vereinsmeisterschaften: List<MeisterschaftResult> = emptyList(),
    val saving: Boolean = false,
    val successMessage: String? = null,
)
