/*
 * Holds the Moshi shapes of the CMS answers and request bodies; defaults keep a missing field from
 * failing the parse. CmsUserDto serves both the user list and the users matching a password-reset
 * search.
 */
package de.valvitor.data

// The CMS: user accounts, contact requests, newsletters and password-reset diagnostics.

data class CmsUserDto(
    val id: String = "",
    val name: String = "",
    val email: String = "",
    val roles: List<String> = emptyList(),
    val active: Boolean = false,
)

data class CmsUsersResponse(val users: List<CmsUserDto> = emptyList())

/**
 * Serialized as {"roles": [...]} for the PUT on one user's roles.
 */
data class UserRolesRequest(val roles: List<String>)

data class UserActiveRequest(val active: Boolean)

/** status is "offen" or "erledigt"; reply is the last answer sent. */
data class ContactRequestDto(
    val id: String = "",
    val name: String = "",
    val email: String = "",
    val subject: String = "",
    val message: String = "",
    val status: String = "",
    val createdAt: String? = null,
    val reply: String? = null,
)

data class ContactRequestsResponse(val requests: List<ContactRequestDto> = emptyList())

data class ContactReplyRequest(val message: String)

/** status is "entwurf" or "versendet"; a null groupId goes to every subscriber. */
data class NewsletterDto(
    val id: String = "",
    val subject: String = "",
    val content: String = "",
    val groupId: String? = null,
    val status: String = "",
    val createdAt: String? = null,
    val sentAt: String? = null,
)

data class NewsletterListResponse(val newsletters: List<NewsletterDto> = emptyList())

/**
 * No defaults, so groupId must be given; a null value is sent as JSON null.
 */
data class NewsletterCreateRequest(val subject: String, val content: String, val groupId: String?)

data class NewsletterGroupDto(
    val id: String = "",
    val name: String = "",
    val description: String = "",
    val targetAudience: String? = null,
)

/**
 * Shared by the public group list and the CMS group list.
 */
data class NewsletterGroupsResponse(val groups: List<NewsletterGroupDto> = emptyList())

data class PasswordResetAttemptDto(
    val email: String = "",
    val requestedAt: String = "",
    val success: Boolean = false,
    val reason: String? = null,
)

/**
 * retentionHours reads as 72 when the answer lacks it; the other fields default to empty lists and
 * null.
 */
data class PasswordResetDiagnosticsResponse(
    val attempts: List<PasswordResetAttemptDto> = emptyList(),
    val matchingUsers: List<CmsUserDto> = emptyList(),
    val retentionHours: Int = 72,
    val searchedEmail: String? = null,
)
