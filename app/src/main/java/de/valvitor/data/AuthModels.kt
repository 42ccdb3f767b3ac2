package de.valvitor.data

// Requests and answers of sign-in, registration and passkeys. Every field has a default, so a
// field the server leaves out never fails a parse.

data class LoginRequest(val email: String, val password: String)

data class LogoutRequest(val refreshToken: String?)

data class RefreshRequest(val refreshToken: String)

data class ResetPasswordRequest(val email: String)

data class RegistrationRequest(
    val name: String,
    val email: String,
    val phone: String?,
    val password: String,
    val birthDate: String,
    val visibility: RegistrationVisibility,
)

data class RegistrationVisibility(val birthdayPublic: Boolean = false)

data class AuthUserDto(
    val id: String? = null,
    val name: String? = null,
    val email: String? = null,
    val roles: List<String> = emptyList(),
)

/** The server names the access token accessToken or token. */
data class LoginResponse(
    val accessToken: String? = null,
    val token: String? = null,
    val refreshToken: String? = null,
    val sessionId: String? = null,
    val user: AuthUserDto? = null,
)

data class AuthStatusResponse(
    val isLoggedIn: Boolean = false,
    val roles: List<String> = emptyList(),
    val user: AuthUserDto? = null,
)

data class AuthMessageResponse(val message: String? = null)

data class PasskeyAuthenticationOptionsRequest(val email: String? = null)

data class PasskeyRegistrationOptionsRequest(val client: String = "android")

data class RemovePasskeyRequest(val credentialId: String)

data class PasskeyDto(
    val credentialId: String = "",
    val name: String = "",
    val createdAt: String? = null,
    val lastUsedAt: String? = null,
)

data class PasskeysResponse(val passkeys: List<PasskeyDto> = emptyList())
