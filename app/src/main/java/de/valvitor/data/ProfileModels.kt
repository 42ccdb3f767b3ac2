package de.valvitor.data

// The signed-in member's own profile (api/intern/profil).

data class ProfileDto(
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val address: String = "",
    val birthDate: String = "",
    val showEmail: Boolean = false,
    val showPhone: Boolean = false,
    val showAddress: Boolean = false,
    val showBirthday: Boolean = false,
)

/** A null newPassword keeps the password; changing it needs currentPassword. */
data class ProfileUpdateRequest(
    val name: String,
    val email: String,
    val phone: String,
    val birthDate: String,
    val showEmail: Boolean,
    val showPhone: Boolean,
    val showAddress: Boolean,
    val showBirthday: Boolean,
    val currentPassword: String? = null,
    val newPassword: String? = null,
)
