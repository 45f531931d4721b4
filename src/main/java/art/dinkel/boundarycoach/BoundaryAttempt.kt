/*
 * Records one boundary attempt: pause, refusal, over-explaining, and guilt levels before and
 * after.
 */
package art.dinkel.boundarycoach

data class BoundaryAttempt(
    val pausedBeforeAnswering: Boolean,
    val saidNo: Boolean,
    val overExplained: Boolean,
    val guiltBefore: Int,
    val guiltAfter: Int,
)
