/*
 * Tells Hilt to inject AuthRepositoryImpl wherever an AuthRepository is asked for, such as in
 * NetworkModule and SessionRefresher.
 */
package de.valvitor.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import de.valvitor.repositories.AuthRepository
import de.valvitor.repositories.AuthRepositoryImpl

@Module
@InstallIn(SingletonComponent::class)
abstract class AuthModule {
    @Binds
    abstract fun authRepository(impl: AuthRepositoryImpl): AuthRepository
}
