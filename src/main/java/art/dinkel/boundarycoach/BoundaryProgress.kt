/*
 * Reduces a list of practice attempts to counts of pauses, clear refusals and attempts without
 * over-explaining, plus the net change in guilt. It also picks one of three encouraging summaries
 * based on whether any attempts exist and whether any said no.
 */
package art.dinkel.boundarycoach

data class BoundaryProgress(
    val pauses: Int,
    val clearNos: Int,
    val noOverExplainReps: Int,
    val guiltDelta: Int,
    val summary: String,
) {
    companion object {
        fun fromAttempts(attempts: List<BoundaryAttempt>): BoundaryProgress {
            val totalBefore = attempts.sumOf { it.guiltBefore }
            val totalAfter = attempts.sumOf { it.guiltAfter }
            val noCount = attempts.count { it.saidNo }
            val pauseCount = attempts.count { it.pausedBeforeAnswering }
            // This counts every attempt with overExplained false, whether or not a No was said.
            val noOverExplainCount = attempts.count { !it.overExplained }
            // A negative value means guilt fell. For example, before 7+5=12 and after 4+3=7 gives
            // -5. An empty list gives 0.
            val delta = totalAfter - totalBefore
            val summary = when {
                attempts.isEmpty() -> "Noch keine Übung gespeichert. Starte mit einer kleinen Pause vor dem nächsten Ja."
                noCount == 0 -> "Du sammelst Übung: Pause wahrnehmen, Muster erkennen, nächster kleiner Satz."
                else -> "Du sammelst Übung im klaren Antworten. Jeder Versuch ist Datenmaterial, kein Urteil."
            }
            // The arguments are positional and must follow the constructor order: pauses,
            // clearNos, noOverExplainReps, guiltDelta, summary.
            return BoundaryProgress(pauseCount, noCount, noOverExplainCount, delta, summary)
        }
    }
}
