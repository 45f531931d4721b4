/*
 * Carries the trainer's verdict, feedback text and suggested answer.
 */
package art.dinkel.boundarycoach

data class PushbackEvaluation(
    val passed: Boolean,
    val feedback: String,
    val improvedAnswer: String,
)
