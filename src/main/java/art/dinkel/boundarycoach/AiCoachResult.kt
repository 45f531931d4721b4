/*
 * Refined coach text, with the provider and model that produced it.
 */
package art.dinkel.boundarycoach

data class AiCoachResult(
    val text: String,
    val usedProvider: AiProvider,
    val model: String
)
