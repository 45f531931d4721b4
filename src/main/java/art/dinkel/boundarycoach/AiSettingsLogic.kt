/*
 * Pure transitions from one AiSettings to the next for each user or network event; each one clears
 * tested, so any change needs a new test.
 */
package art.dinkel.boundarycoach

object AiSettingsLogic {
    fun onProviderChanged(current: AiSettings, provider: AiProvider): AiSettings =
        current.copy(
            provider = provider,
            model = provider.defaultModel,
            keyPreview = "",
            tested = false,
            availableModels = listOf(provider.defaultModel),
        )

    fun onModelChanged(current: AiSettings, model: String): AiSettings =
        current.copy(model = model.trim(), tested = false)

    /**
     * Only a masked preview of rawKey is kept, and the model and model list reset to the provider
     * default.
     */
    fun onKeySaved(current: AiSettings, rawKey: String): AiSettings =
        current.copy(
            model = current.provider.defaultModel,
            keyPreview = preview(rawKey),
            tested = false,
            availableModels = listOf(current.provider.defaultModel),
        )

    fun onKeyDeleted(current: AiSettings): AiSettings =
        current.copy(keyPreview = "", tested = false)

    fun onModelsLoaded(current: AiSettings, modelIds: List<String>): AiSettings {
        val cleanModels = modelIds
            .map(String::trim)
            .filter(String::isNotBlank)
            .distinct()
            .ifEmpty { listOf(current.provider.defaultModel) }
        // Keeps the current model if it is still offered, else takes the first id; e.g. model x
        // with ids [" a ", "b", "a"] yields [a, b] and model a.
        return current.copy(
            model = if (current.model in cleanModels) current.model else cleanModels.first(),
            tested = false,
            availableModels = cleanModels,
        )
    }

    fun preview(rawKey: String): String {
        val key = rawKey.trim()
        if (key.isBlank()) return ""
        // Short keys are hidden completely, while "abcdefghij" shows as "abcd…ghij".
        if (key.length <= 8) return "••••"
        return "${key.take(4)}…${key.takeLast(4)}"
    }
}
