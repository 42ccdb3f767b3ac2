// Stands in for the device services Robolectric lacks, in one call: the Android Keystore (a JCA provider)
// and a passkey provider for androidx.credentials' CredentialManager. Tests and the start example call it.
package de.valvitor.stubs.device

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import java.security.Security
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

object DeviceStandIns {
    /** The meta-data key under which androidx.credentials (pre-Android-14 path) finds a provider class. */
    private const val PROVIDER_KEY = "androidx.credentials.CREDENTIAL_PROVIDER_KEY"

    /**
     * Installs both stand-ins; call it in every test (e.g. in @Before, with the application context),
     * because Robolectric resets the package and service managers after each test. Keys and passkeys
     * outlive this call: [reset] forgets them.
     *
     * - Adds [AndroidKeyStoreProvider] at the end of the JCA provider list, as Android does, so lookups
     *   without a provider name never get it; one left by another Robolectric sandbox is replaced.
     * - Hides the framework credential service, so androidx.credentials takes its pre-Android-14 path,
     *   and declares a service in the app's package whose meta-data names [PasskeyCredentialProvider].
     */
    fun install(context: Context) {
        keyStore()
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        shadowOf(context.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = context.packageName
            name = PasskeyCredentialProvider::class.java.name + "Service"
            applicationInfo = context.applicationInfo
            exported = false
            metaData = Bundle().apply { putString(PROVIDER_KEY, PasskeyCredentialProvider::class.java.name) }
        })
    }

    /** Forgets every keystore key and every passkey: a fresh device. */
    fun reset() {
        (Security.getProvider(AndroidKeyStoreProvider.NAME) as? AndroidKeyStoreProvider)?.forgetAll()
        PasskeyAuthenticator.clear()
    }

    /** The installed keystore provider, adding it when it is missing or from another class loader. */
    fun keyStore(): AndroidKeyStoreProvider {
        synchronized(Security::class.java) {
            val present = Security.getProvider(AndroidKeyStoreProvider.NAME)
            if (present is AndroidKeyStoreProvider) return present
            if (present != null) Security.removeProvider(AndroidKeyStoreProvider.NAME)
            return AndroidKeyStoreProvider().also { Security.addProvider(it) }
        }
    }
}
