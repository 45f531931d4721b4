/*
 * A refresh result applies only if no newer request has started and the provider is unchanged.
 */
package art.dinkel.boundarycoach

object AiRefreshGuard {
    fun canApply(
        requested: AiSettings,
        current: AiSettings,
        requestGeneration: Int,
        currentGeneration: Int
    ): Boolean {
        return requestGeneration == currentGeneration && requested.provider == current.provider
    }
}
