/*
 * Declares the server's endpoints for Retrofit, which builds the implementation in NetworkModule
 * against the configured base URL. Request bodies go through Moshi with null serialization, so
 * null fields of request classes are sent as JSON null. Raw RequestBody and ResponseBody pass the
 * converter untouched. Every call passes the shared OkHttp interceptor, which adds the stored
 * bearer token and, on a 401, retries once after a refreshed session. MemberSaveRequest is nested
 * here as the body of saveMember.
 */
package de.valvitor.data

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The club server's REST API. Every call answers with the HTTP response, so the repositories
 * decide what an error status means. Calls under api/intern and api/cms need a signed-in user
 * (Authorization: Bearer), the CMS calls also a role that may do them.
 */
interface ApiService {
    // Sign-in and session
    @POST("api/auth/login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    /**
     * The refresh token may be null; it then goes out as JSON null rather than being left out.
     */
    @POST("api/auth/logout")
    suspend fun logout(@Body request: LogoutRequest): Response<AuthMessageResponse>

    /**
     * Has no body, so the only credential sent is the bearer token the interceptor adds when one
     * is stored.
     */
    @GET("api/auth/status")
    suspend fun authStatus(): Response<AuthStatusResponse>

    /**
     * SessionRefresher calls this. The interceptor hands a 401 on this path straight back without
     * another refresh, so a refused refresh token cannot loop.
     */
    @POST("api/auth/refresh")
    suspend fun refresh(@Body request: RefreshRequest): Response<LoginResponse>

    @POST("api/auth/reset-password")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): Response<AuthMessageResponse>

    /**
     * The answer carries a message, not tokens, so registering alone stores no session.
     */
    @POST("api/auth/register")
    suspend fun register(@Body request: RegistrationRequest): Response<AuthMessageResponse>

    // Passkeys: the options calls answer {"options": {...}} for the Credential Manager.
    @POST("api/auth/passkeys/authentication-options")
    suspend fun passkeyAuthenticationOptions(@Body request: PasskeyAuthenticationOptionsRequest): Response<ResponseBody>

    /**
     * The caller builds the JSON body itself and Retrofit sends it unchanged; the answer has the
     * same token shape as a password login.
     */
    @POST("api/auth/passkeys/login")
    suspend fun passkeyLogin(@Body payload: RequestBody): Response<LoginResponse>

    /**
     * Each PasskeyDto's credentialId is the value removePasskey takes.
     */
    @GET("api/auth/passkeys")
    suspend fun passkeys(): Response<PasskeysResponse>

    /**
     * Moshi does not parse the raw ResponseBody; the caller reads the options JSON and must close
     * the body.
     */
    @POST("api/auth/passkeys/registration-options")
    suspend fun passkeyRegistrationOptions(@Body request: PasskeyRegistrationOptionsRequest): Response<ResponseBody>

    /**
     * Like passkeyLogin, the body is prebuilt JSON sent as is.
     */
    @POST("api/auth/passkeys")
    suspend fun registerPasskey(@Body payload: RequestBody): Response<AuthMessageResponse>

    /**
     * Removal is a POST with the credential id in the body, not a DELETE with a path id.
     */
    @POST("api/auth/passkeys/remove")
    suspend fun removePasskey(@Body request: RemovePasskeyRequest): Response<AuthMessageResponse>

    // Public content
    @GET("api/termine")
    suspend fun termine(): Response<TermineResponse>

    /** A null season asks for the server's current season. */
    @GET("api/spielplan")
    suspend fun spielplan(@Query("season") season: String? = null): Response<SpielplanResponse>

    /**
     * Both parameters are required here, unlike spielplan's season; the rows sit three levels deep
     * in the answer.
     */
    @GET("api/spielplan/tabelle")
    suspend fun teamTable(@Query("team") team: String, @Query("season") season: String): Response<TeamTableResponse>

    /**
     * Shares the NewsResponse shape with memberNews and cmsNews.
     */
    @GET("api/news")
    suspend fun publicNews(): Response<NewsResponse>

    /**
     * Public read of the same ConfigResponse type that saveConfig writes back under api/cms.
     */
    @GET("api/config")
    suspend fun config(): Response<ConfigResponse>

    @GET("api/mannschaften")
    suspend fun mannschaften(): Response<MannschaftenResponse>

    @GET("api/vereinsmeisterschaften")
    suspend fun vereinsmeisterschaften(): Response<VereinsmeisterschaftenResponse>

    @GET("api/spielsysteme")
    suspend fun spielsysteme(): Response<SpielsystemeResponse>

    // Gallery
    @GET("api/galerie")
    suspend fun galerieList(@Query("page") page: Int, @Query("perPage") perPage: Int): Response<GalleryListResponse>

    @Multipart
    @POST("api/galerie")
    suspend fun uploadGalleryImage(
        @Part image: MultipartBody.Part,
        @Part("title") title: RequestBody,
        @Part("description") description: RequestBody,
        @Part("isPublic") isPublic: RequestBody,
    ): Response<GalleryUploadResponse>

    // Newsletter
    @GET("api/newsletter/confirm")
    suspend fun confirmNewsletter(@Query("token") token: String): Response<AuthMessageResponse>

    /** The groups anyone may subscribe to. */
    @GET("api/newsletter/groups")
    suspend fun newsletterPublicGroups(): Response<NewsletterGroupsResponse>

    /** Mails a confirmation link; the subscription counts once it is confirmed. */
    @POST("api/newsletter/subscribe")
    suspend fun subscribeNewsletter(@Body request: NewsletterSubscribeRequest): Response<AuthMessageResponse>

    @POST("api/newsletter/unsubscribe")
    suspend fun unsubscribeNewsletter(@Body request: NewsletterUnsubscribeRequest): Response<AuthMessageResponse>

    // Contact
    @POST("api/kontakt")
    suspend fun sendContact(@Body request: ContactFormRequest): Response<AuthMessageResponse>

    // Member area
    @GET("api/intern/geburtstage")
    suspend fun birthdays(): Response<BirthdaysResponse>

    @GET("api/intern/news")
    suspend fun memberNews(): Response<NewsResponse>

    @GET("api/intern/mitglieder")
    suspend fun members(): Response<MembersResponse>

    /** A null id creates the member, any other id updates it. */
    @POST("api/intern/mitglieder")
    suspend fun saveMember(@Body request: MemberSaveRequest): Response<AuthMessageResponse>

    /**
     * Deletes by the id from MemberDto; Retrofit URL-encodes the path segment.
     */
    @DELETE("api/intern/mitglieder/{id}")
    suspend fun deleteMember(@Path("id") id: String): Response<AuthMessageResponse>

    @POST("api/intern/mitglieder/import")
    suspend fun importMembers(@Body members: List<@JvmSuppressWildcards Map<String, String>>): Response<AuthMessageResponse>

    /**
     * No body: the path id alone tells the server which member to change.
     */
    @POST("api/intern/mitglieder/{id}/mannschaftsspieler")
    suspend fun toggleMannschaftsspieler(@Path("id") id: String): Response<AuthMessageResponse>

    /**
     * Answers the profile object directly, without the wrapper field the list calls have.
     */
    @GET("api/intern/profil")
    suspend fun profile(): Response<ProfileDto>

    /**
     * Null password fields are sent as JSON null, not left out.
     */
    @PUT("api/intern/profil")
    suspend fun saveProfile(@Body request: ProfileUpdateRequest): Response<AuthMessageResponse>

    // CMS
    @PUT("api/cms/config")
    suspend fun saveConfig(@Body config: ConfigResponse): Response<ConfigResponse>

    @GET("api/cms/users")
    suspend fun cmsUsers(): Response<CmsUsersResponse>

    /**
     * The body is serialized as {"roles": [...]}.
     */
    @PUT("api/cms/users/{id}/roles")
    suspend fun updateUserRoles(@Path("id") id: String, @Body request: UserRolesRequest): Response<AuthMessageResponse>

    /**
     * Sends the wanted value of the flag, not a request to flip it.
     */
    @PUT("api/cms/users/{id}/active")
    suspend fun updateUserActive(@Path("id") id: String, @Body request: UserActiveRequest): Response<AuthMessageResponse>

    @POST("api/cms/users/{id}/invite")
    suspend fun resendInvite(@Path("id") id: String): Response<AuthMessageResponse>

    @GET("api/cms/contact-requests")
    suspend fun contactRequests(): Response<ContactRequestsResponse>

    @POST("api/cms/contact-requests/{id}/reply")
    suspend fun replyToContactRequest(@Path("id") id: String, @Body request: ContactReplyRequest): Response<AuthMessageResponse>

    @POST("api/cms/contact-requests/{id}/toggle-status")
    suspend fun toggleContactRequestStatus(@Path("id") id: String): Response<AuthMessageResponse>

    @GET("api/cms/newsletters")
    suspend fun newsletters(): Response<NewsletterListResponse>

    /**
     * A null groupId in the request is sent as JSON null.
     */
    @POST("api/cms/newsletters")
    suspend fun createNewsletter(@Body request: NewsletterCreateRequest): Response<AuthMessageResponse>

    /**
     * Only the map's keys are sent. A key mapped to null goes out as JSON null, while a key that
     * is not in the map leaves that field out.
     */
    @PATCH("api/cms/newsletters/{id}")
    suspend fun updateNewsletter(@Path("id") id: String, @Body patch: Map<String, @JvmSuppressWildcards Any?>): Response<AuthMessageResponse>

    @POST("api/cms/newsletters/{id}/send")
    suspend fun sendNewsletter(@Path("id") id: String): Response<AuthMessageResponse>

    @DELETE("api/cms/newsletters/{id}")
    suspend fun deleteNewsletter(@Path("id") id: String): Response<AuthMessageResponse>

    @GET("api/cms/newsletter-groups")
    suspend fun newsletterGroups(): Response<NewsletterGroupsResponse>

    /**
     * Untyped map body: no data class checks its keys, so they must match what the server expects
     * for a group.
     */
    @POST("api/cms/newsletter-groups")
    suspend fun createNewsletterGroup(@Body payload: Map<String, @JvmSuppressWildcards Any?>): Response<AuthMessageResponse>

    @PATCH("api/cms/newsletter-groups/{id}")
    suspend fun updateNewsletterGroup(@Path("id") id: String, @Body patch: Map<String, @JvmSuppressWildcards Any?>): Response<AuthMessageResponse>

    @DELETE("api/cms/newsletter-groups/{id}")
    suspend fun deleteNewsletterGroup(@Path("id") id: String): Response<AuthMessageResponse>

    @GET("api/cms/news")
    suspend fun cmsNews(): Response<NewsResponse>

    /** A null id creates the news item, any other id updates it. */
    @POST("api/cms/news")
    suspend fun saveNews(@Body request: NewsSaveRequest): Response<AuthMessageResponse>

    /**
     * Takes an Int id, matching NewsDto.id, while the other deletes take String ids.
     */
    @DELETE("api/cms/news/{id}")
    suspend fun deleteNews(@Path("id") id: Int): Response<AuthMessageResponse>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null email sends only
     * failedOnly.
     */
    @GET("api/cms/password-reset-diagnostics")
    suspend fun passwordResetDiagnostics(
        @Query("email") email: String?,
        @Query("failedOnly") failedOnly: Boolean,
    ): Response<PasswordResetDiagnosticsResponse>

    /**
     * The body reuses the response type, so the list goes out in the same {"results": [...]} shape
     * it is read in.
     */
    @PUT("api/cms/vereinsmeisterschaften")
    suspend fun saveVereinsmeisterschaften(@Body request: VereinsmeisterschaftenResponse): Response<AuthMessageResponse>

    /** A member record as the member area saves it; a null id creates a new one. */
    data class MemberSaveRequest(
        val id: String? = null,
        val name: String = "",
        val email: String = "",
        val phone: String = "",
        val address: String = "",
        val birthDate: String = "",
        val mannschaftsspieler: Boolean = false,
    )
}
