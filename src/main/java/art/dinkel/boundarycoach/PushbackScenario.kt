/*
 * One practice case: pushback line, signal, recommended answer, ordered steps.
 */
package art.dinkel.boundarycoach

data class PushbackScenario(
    val id: String,
    val title: String,
    val pushback: String,
    val signal: BoundarySignal,
    val recommendedAnswer: String,
    val steps: List<PushbackStep>,
)
