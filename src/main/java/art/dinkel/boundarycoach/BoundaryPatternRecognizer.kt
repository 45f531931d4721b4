/*
 * Sorts a boundary request into one of five BoundarySignal categories by matching German keywords
 * against its lowercased text and context. It then pairs the signal with a likely need, a fixed
 * body-awareness question and the signal's microBoundary line. It also wraps them into a single
 * memory candidate. It keeps no state, so the same request always gives the same insight.
 */
package art.dinkel.boundarycoach

object BoundaryPatternRecognizer {
    fun analyze(request: BoundaryRequest): BoundaryInsight {
        // Asker, ask and context label are joined and lowercased so the keyword stems match as
        // substrings across all three fields. For example, "enttäusch" matches "enttäuscht", and a
        // keyword inside the context label counts as well.
        val text = listOf(request.asker, request.ask, request.context.label).joinToString(" ").lowercase()
        // Keyword groups are checked in priority order; the first match decides the signal.
        val signal = when {
            listOf("egoistisch", "enttäusch", "schuld", "verlassen", "undank", "brauch dich").any(text::contains) -> BoundarySignal.GUILT_PRESSURE
            listOf("mutter", "vater", "familie", "partner", "freund", "beziehung", "harmonie").any(text::contains) -> BoundarySignal.RELATIONSHIP_FEAR
            listOf("retten", "übernehmen", "kümmern", "problem", "notfall", "verantwort").any(text::contains) -> BoundarySignal.RESPONSIBILITY_PULL
            // The money check runs only after the earlier groups. For example, "Geld leihen für
            // Mutter" hits "mutter" and becomes RELATIONSHIP_FEAR before MONEY is reached.
            request.context == BoundaryContext.MONEY || listOf("geld", "zahlen", "leihen", "rechnung").any(text::contains) -> BoundarySignal.RESOURCE_PROTECTION
            // TIME and WORK contexts select this signal even without keywords. Text that matches
            // no group falls through to RESOURCE_PROTECTION.
            request.context == BoundaryContext.TIME || request.context == BoundaryContext.WORK || listOf("wochenende", "spontan", "kurz", "dringend", "heute", "morgen", "zeit").any(text::contains) -> BoundarySignal.TIME_OVERLOAD
            else -> BoundarySignal.RESOURCE_PROTECTION
        }
        // There is no else branch, so adding a BoundarySignal constant requires a new branch here
        // or compilation fails.
        val likelyNeed = when (signal) {
            BoundarySignal.TIME_OVERLOAD -> "Puffer, Erholung oder realistische Kapazität"
            BoundarySignal.RESPONSIBILITY_PULL -> "Mitgefühl mit klarer Zuständigkeit"
            BoundarySignal.RELATIONSHIP_FEAR -> "Nähe ohne Selbstaufgabe"
            BoundarySignal.GUILT_PRESSURE -> "Selbstachtung ohne Schuld-Ausgleich"
            BoundarySignal.RESOURCE_PROTECTION -> "Schutz deiner begrenzten Ressourcen"
        }
        // Each call yields a fresh single memory item with evidence count 1, not archived. Blank asker or ask
        // fall back like in the script engine.
        return BoundaryInsight(
            signal = signal,
            likelyNeed = likelyNeed,
            bodyCuePrompt = "Woran merkst du es körperlich zuerst — Druck im Bauch, Enge, schneller Ja-Impuls, Erklärdrang?",
            protectionLine = signal.microBoundary,
            memoryCandidates = listOf(BoundaryMemoryItem(category = signal.label, title = signal.label, content = "Wenn ${request.asker.trim().ifBlank { request.context.label }} wegen ${request.ask.trim().ifBlank { "einer Bitte" }} fragt, ist wahrscheinlich wichtig: $likelyNeed.", evidenceCount = 1, archived = false))
        )
    }
}
