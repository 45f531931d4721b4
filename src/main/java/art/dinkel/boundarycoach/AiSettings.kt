/*
 * Holds one AI setup snapshot: provider, model, masked key preview, test status and selectable
 * models.
 */
package art.dinkel.boundarycoach

data class AiSettings(
    val provider: AiProvider = AiProvider.GROQ,
    val model: String = AiProvider.GROQ.defaultModel,
    val keyPreview: String = "",
    val tested: Boolean = false,
    val availableModels: List<String> = listOf(AiProvider.GROQ.defaultModel),
)
