/*
 * Makes the Application the root of Hilt's app-wide injection.
 */
package de.valvitor

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class ValvitorApplication : Hilt_ValvitorApplication()
