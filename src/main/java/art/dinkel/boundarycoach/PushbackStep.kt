/*
 * Pairs a step label with the instruction shown for it.
 */
package art.dinkel.boundarycoach

data class PushbackStep(
    val label: String,
    val instruction: String,
)
