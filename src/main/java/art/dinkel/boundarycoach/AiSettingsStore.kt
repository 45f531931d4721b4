/*
 * Persists AiSettings in a private SharedPreferences file, one key per field, and rebuilds them
 * with defaults where stored values are absent or unusable; save commits asynchronously via apply.
 */
package art.dinkel.boundarycoach

import android.content.Context
import android.content.SharedPreferences

class AiSettingsStore(context: Context) {
    private companion object {
        const val KEY_PROVIDER = "provider"
        const val KEY_MODEL = "model"
        const val KEY_PREVIEW = "preview"
        const val KEY_TESTED = "tested"
        const val KEY_AVAILABLE_MODELS = "available_models"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences("ai_settings", Context.MODE_PRIVATE)

    fun load(): AiSettings {
        // An unknown stored name makes valueOf throw, which runCatching turns into null, so GROQ
        // is used.
        val provider = prefs.getString(KEY_PROVIDER, AiProvider.GROQ.name)
            ?.let { value -> runCatching { AiProvider.valueOf(value) }.getOrNull() }
            ?: AiProvider.GROQ
        return AiSettings(
            provider = provider,
            model = prefs.getString(KEY_MODEL, provider.defaultModel).orEmpty().ifBlank { provider.defaultModel },
            keyPreview = prefs.getString(KEY_PREVIEW, "").orEmpty(),
            tested = prefs.getBoolean(KEY_TESTED, false),
            availableModels = prefs.getString(KEY_AVAILABLE_MODELS, provider.defaultModel).orEmpty()
                .split('\n')
                .map(String::trim)
                .filter(String::isNotBlank)
                .ifEmpty { listOf(provider.defaultModel) },
        )
    }

    fun save(settings: AiSettings) {
        prefs.edit()
            .putString(KEY_PROVIDER, settings.provider.name)
            .putString(KEY_MODEL, settings.model)
            .putString(KEY_PREVIEW, settings.keyPreview)
            .putBoolean(KEY_TESTED, settings.tested)
            .putString(KEY_AVAILABLE_MODELS, settings.availableModels.joinToString("\n"))
            .apply()
    }
}
