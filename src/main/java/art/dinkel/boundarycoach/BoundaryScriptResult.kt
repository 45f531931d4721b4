/*
 * Holds one boundary script with variants, pushback replies, an if-then plan, safety note and
 * insight.
 */
package art.dinkel.boundarycoach

data class BoundaryScriptResult(
    val primaryAction: String,
    val variants: List<ScriptVariant>,
    val pushbackResponses: List<PushbackResponse>,
    val ifThenPlan: String,
    val safetyNote: String,
    val insight: BoundaryInsight,
)
