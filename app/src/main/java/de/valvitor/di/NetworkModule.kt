package de.valvitor.di

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import de.valvitor.BuildConfig
import de.valvitor.data.ApiService
import de.valvitor.data.SessionRefresher
import de.valvitor.repositories.AuthRepository
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    /** The system property valvitor.apiBaseUrl points the app at another server, such as a test's. */
    private val baseUrl: String
        get() = System.getProperty("valvitor.apiBaseUrl") ?: BuildConfig.API_BASE_URL

    @Provides
    @Singleton
    fun moshi(): Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Sends the stored access token as bearer token. On a 401 it refreshes the session once and
     * repeats the call once with the new token; the refresh call itself is not repeated.
     */
    @Provides
    @Singleton
    fun okHttpClient(authRepository: AuthRepository, sessionRefresher: SessionRefresher): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                val response = chain.proceed(request.withBearer(authRepository.getToken()))
                if (response.code != 401 || request.url.encodedPath.endsWith("/api/auth/refresh")) return@addInterceptor response
                if (!runBlocking { sessionRefresher.refreshAccessToken() }) return@addInterceptor response
                response.close()
                chain.proceed(request.withBearer(authRepository.getToken()))
            }
            .build()

    @Provides
    @Singleton
    fun retrofit(client: OkHttpClient, moshi: Moshi): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        // Nulls are sent, so a patch's emptied field reaches the server and clears the value there.
        .addConverterFactory(MoshiConverterFactory.create(moshi).withNullSerialization())
        .build()

    @Provides
    @Singleton
    fun apiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)

    private fun Request.withBearer(token: String?): Request =
        if (token.isNullOrBlank()) this else newBuilder().header("Authorization", "Bearer $token").build()
}
