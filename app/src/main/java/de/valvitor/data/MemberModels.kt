package de.valvitor.data

// The member area: birthdays and the member directory.

/** dayMonth like "24.12.", inDays 0 for today. */
data class BirthdayDto(val name: String = "", val dayMonth: String = "", val inDays: Int = 0)

data class BirthdaysResponse(val birthdays: List<BirthdayDto> = emptyList())

/** Fields a member hides in the profile's visibility come back empty. */
data class MemberDto(
    val id: String = "",
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val address: String = "",
    val birthDate: String = "",
    val mannschaftsspieler: Boolean = false,
)

data class MembersResponse(val members: List<MemberDto> = emptyList())
