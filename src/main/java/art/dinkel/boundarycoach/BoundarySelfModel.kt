/*
 * Builds a small self-model from stored memory items. Archived items are dropped, and the
 * remaining item with the highest evidence count becomes the main pattern. That item's category
 * chooses a daily practice prompt, and the result keeps only the active items.
 */
package art.dinkel.boundarycoach

/**
 * GER: kleine, transparente „Selbst-Theorie“ ohne externe KI.
 * ENG: small transparent self-model without external AI.
 */
data class BoundarySelfModel(
    val activeItems: List<BoundaryMemoryItem>,
    val summary: String,
    val nextPractice: String,
) {
    companion object {
        /**
         * With no active items, top is null, so the summary reports that nothing is stored and the
         * practice falls through to the pause prompt.
         */
        fun fromMemory(memory: List<BoundaryMemoryItem>): BoundarySelfModel {
            val active = memory.filterNot { it.archived }
            // When several items share the highest evidence count, the first of them in list order
            // wins.
            val top = active.maxByOrNull { it.evidenceCount }
            val summary = when {
                active.isEmpty() -> "Noch kein Muster gespeichert. GrenzCoach merkt sich nur sichtbare, löschbare Hinweise."
                top != null -> "Aktuelles Hauptmuster: ${top.title}. Das ist eine Arbeitshypothese, keine Wahrheit."
                else -> "Memory bereit."
            }
            // The matched strings equal the BoundarySignal labels, so renaming a label there
            // silently sends that category to the else prompt.
            val practice = when (top?.category) {
                "Über-Verantwortung" -> "Übe heute: Mitgefühl ausdrücken, ohne die Aufgabe zu übernehmen."
                "Schuld-Druck" -> "Übe heute: Verständnis zeigen, dann denselben Satz wiederholen."
                "Ressourcen-Schutz" -> "Übe heute: eine klare Bedingung nennen, statt dich zu rechtfertigen."
                "Zeit-/Energie-Grenze" -> "Übe heute: erst später antworten, bevor du Kapazität versprichst."
                "Beziehungsangst" -> "Übe heute: warm bleiben, aber nicht in eine Erklärungsschleife gehen."
                else -> "Übe heute: eine kleine Pause zwischen Bitte und Antwort."
            }
            return BoundarySelfModel(active, summary, practice)
        }
    }
}
