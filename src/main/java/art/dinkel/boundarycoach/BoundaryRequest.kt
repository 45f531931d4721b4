/*
 * Holds the user's input for both the pattern recognizer and the script engine.
 */
package art.dinkel.boundarycoach

data class BoundaryRequest(
    val asker: String,
    val ask: String,
    val intent: BoundaryIntent,
    val tone: BoundaryTone,
    val context: BoundaryContext,
)
