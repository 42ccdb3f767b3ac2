/*
 * Stores the homepage section list as a single JSON string in encrypted shared preferences. The
 * Moshi adapter is built once per instance, while the encrypted store and its master key are only
 * created on first access. setSections overwrites the entry, and clearSections removes it.
 */
package de.valvitor.repositories

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import dagger.hilt.android.qualifiers.ApplicationContext
import de.valvitor.data.HomepageSectionDto
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class HomeLayoutPreferences @Inject constructor(
    @ApplicationContext private val context: Context,
    private val moshi: Moshi,
) {
    private companion object {
        const val HOME_SECTIONS_KEY = "home_sections"
    }

    /**
     * The element type must be given explicitly because List's type argument is erased at runtime.
     */
    private val sectionListType = Types.newParameterizedType(
        List::class.java,
        HomepageSectionDto::class.java,
    )

    private val sectionListAdapter: JsonAdapter<List<HomepageSectionDto>> =
        moshi.adapter<List<HomepageSectionDto>>(sectionListType)

    /**
     * Verschlüsselte Preferences werden erst beim ersten Zugriff angelegt.
     */
    private val preferences: SharedPreferences by lazy {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        EncryptedSharedPreferences.create(
            context,
            "valvitor_home_layout",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    fun getSections(): List<HomepageSectionDto>? {
        // Returns null both when nothing is stored and, below, when parsing fails, so callers
        // cannot tell these two cases apart.
        val json = preferences.getString(HOME_SECTIONS_KEY, null) ?: return null
        return runCatching { sectionListAdapter.fromJson(json) }.getOrNull()
    }

    fun setSections(sections: List<HomepageSectionDto>) {
        val json = sectionListAdapter.toJson(sections)
        // apply persists asynchronously, but the in-memory value is updated at once, so a
        // following getSections already sees the new list.
        preferences.edit().putString(HOME_SECTIONS_KEY, json).apply()
    }

    fun clearSections() {
        preferences.edit().remove(HOME_SECTIONS_KEY).apply()
    }
}
