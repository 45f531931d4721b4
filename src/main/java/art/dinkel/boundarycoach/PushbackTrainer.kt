/*
 * Scores a free-text German answer with lowercase substring checks against three marker lists. An
 * answer passes only if it acknowledges the pressure, restates the boundary and does not
 * over-explain. On failure, the scenario's recommended answer is returned instead.
 */
package art.dinkel.boundarycoach

object PushbackTrainer {
    /**
     * Matches are substrings, and each marker counts once however often it appears.
     */
    private val overExplainMarkers = listOf("weil", "vielleicht", "eigentlich", "sorry", "tut mir so leid", "aber nur", "später doch")
    private val boundaryMarkers = listOf("nein", "nicht", "grenze", "mache das nicht", "übernehme", "bleibt")
    private val acknowledgementMarkers = listOf("verstehe", "höre", "sehe", "ungewohnt", "enttäuscht")

    fun evaluate(scenario: PushbackScenario, answer: String): PushbackEvaluation {
        val clean = answer.trim()
        val text = clean.lowercase()
        // "Nein, weil ich eigentlich keine Zeit habe" hits "weil" and "eigentlich", so it
        // over-explains despite being short. Any answer over 160 trimmed characters also fails.
        val overExplains = overExplainMarkers.count(text::contains) >= 2 || clean.length > 160
        val repeatsBoundary = boundaryMarkers.any(text::contains)
        val acknowledges = acknowledgementMarkers.any(text::contains)
        val passed = clean.isNotBlank() && repeatsBoundary && acknowledges && !overExplains

        return if (passed) {
            PushbackEvaluation(
                passed = true,
                feedback = "Das ist klar: du erkennst den Druck an, wiederholst die Grenze und gehst nicht in eine Erklärungsschleife.",
                improvedAnswer = clean,
            )
        } else {
            // Feedback names only the first failing check, in this order: over-explaining, then
            // acknowledgement, then boundary.
            PushbackEvaluation(
                passed = false,
                feedback = if (overExplains) {
                    "Straffer formulieren und weniger erklären. Druck anerkennen, Grenze wiederholen, dann stoppen."
                } else if (!acknowledges) {
                    "Erst kurz anerkennen, damit du warm bleibst — ohne dich zu rechtfertigen."
                } else if (!repeatsBoundary) {
                    "Die Grenze fehlt noch. Wiederhole klar, was du nicht machst."
                } else {
                    "Mach den Satz kürzer und eindeutiger."
                },
                improvedAnswer = scenario.recommendedAnswer,
            )
        }
    }
}
