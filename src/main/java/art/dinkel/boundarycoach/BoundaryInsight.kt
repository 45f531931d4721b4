/*
 * Immutable bundle of one BoundarySignal with need, body-cue and protection texts and memory
 * candidates.
 */
package art.dinkel.boundarycoach

data class BoundaryInsight(
    val signal: BoundarySignal,
    val likelyNeed: String,
    val bodyCuePrompt: String,
    val protectionLine: String,
    val memoryCandidates: List<BoundaryMemoryItem>
)
