/*
 * Folds incoming memory items into an existing list without mutating it. Each item either updates
 * the first matching active entry or is appended. Later items in a batch see earlier results, so
 * duplicates within one batch merge too.
 */
package art.dinkel.boundarycoach

object BoundaryMemoryEngine {
    fun merge(old: List<BoundaryMemoryItem>, incoming: List<BoundaryMemoryItem>): List<BoundaryMemoryItem> {
        var out = old
        incoming.forEach { next ->
            val index = out.indexOfFirst { it.category == next.category && it.title.equals(next.title, true) && !it.archived }
            out = if (index >= 0) {
                out.mapIndexed { i, existing ->
                    if (i != index) return@mapIndexed existing
                    // Entries edited by the user are never overwritten.
                    if (existing.userEdited) return@mapIndexed existing
                    existing.copy(
                        evidenceCount = existing.evidenceCount + 1,
                        content = next.content,
                        changedAt = System.currentTimeMillis(),
                        isNew = true
                    )
                }
            } else {
                out + next
            }
        }
        return out
    }
}
