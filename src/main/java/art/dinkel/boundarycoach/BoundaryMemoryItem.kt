/*
 * Data class for one stored memory entry; id and changedAt default to a random UUID and the
 * creation time.
 */
package art.dinkel.boundarycoach

import java.util.UUID

data class BoundaryMemoryItem(
    val id: String = UUID.randomUUID().toString(),
    val category: String,
    val title: String,
    val content: String,
    val evidenceCount: Int = 1,
    val userEdited: Boolean = false,
    val archived: Boolean = false,
    val changedAt: Long = System.currentTimeMillis(),
    val isNew: Boolean = true
)
