/*
 * Builds ready-made German boundary phrases from a request. The intent picks the headline, the
 * short, warm and firm variants and the if-then plan, while the tone only changes the warm
 * variant's opening. The pushback replies and the safety note are fixed. The result also carries
 * the pattern recognizer's insight for the same request.
 */
package art.dinkel.boundarycoach

object BoundaryScriptEngine {
    fun createScripts(request: BoundaryRequest): BoundaryScriptResult {
        // A blank ask falls back to "das übernehmen" here, whereas the recognizer uses "einer
        // Bitte" in its memory text.
        val ask = request.ask.trim().ifBlank { "das übernehmen" }
        val asker = request.asker.trim().ifBlank { request.context.label }
        // The insight is computed from the raw request rather than the trimmed values above.
        val insight = BoundaryPatternRecognizer.analyze(request)
        // The pair gives the headline and the short script. That short text is reused verbatim in
        // the DECLINE and DELAY if-then plans.
        val (primary, core) = when (request.intent) {
            BoundaryIntent.DECLINE -> "Jetzt klar ablehnen" to "Ich kann $ask nicht übernehmen."
            BoundaryIntent.DELAY -> "Nicht sofort ja sagen: erst später entscheiden" to "Ich brauche Zeit, bevor ich dazu etwas zusage. Ich melde mich später."
            BoundaryIntent.NEGOTIATE -> "Nur mit klarer Bedingung zusagen" to "Ich kann nur zusagen, wenn Umfang und Zeitpunkt für mich passen."
        }
        val warm = when (request.intent) {
            BoundaryIntent.DECLINE -> "${warmPrefix(request.tone)} Ich kann $ask diesmal nicht machen."
            BoundaryIntent.DELAY -> "${warmPrefix(request.tone)} Ich möchte nicht vorschnell zusagen und brauche erst Zeit zum Prüfen."
            BoundaryIntent.NEGOTIATE -> "${warmPrefix(request.tone)} Für mich geht das nur, wenn wir Umfang oder Zeitpunkt anpassen."
        }
        val firm = when (request.intent) {
            BoundaryIntent.DECLINE -> "Ich verstehe, dass dir das wichtig ist. Meine Antwort bleibt nein."
            BoundaryIntent.DELAY -> "Ich entscheide das nicht sofort. Ich gebe dir später eine klare Antwort."
            BoundaryIntent.NEGOTIATE -> "Ohne diese Bedingung sage ich nicht zu."
        }
        val ifThen = when (request.intent) {
            BoundaryIntent.DECLINE -> "Wenn $asker mich wegen $ask fragt, dann sage ich: \"$core\""
            BoundaryIntent.DELAY -> "Wenn ich Druck spüre, sofort zu antworten, dann sage ich: \"$core\""
            // This plan uses neither the asker, the ask nor the short script.
            BoundaryIntent.NEGOTIATE -> "Wenn ich grundsätzlich helfen will, dann nenne ich zuerst meine Bedingung."
        }
        return BoundaryScriptResult(
            primaryAction = primary,
            variants = listOf(
                ScriptVariant("Kurz", core),
                ScriptVariant("Warm", warm),
                ScriptVariant("Klar & fest", firm),
            ),
            pushbackResponses = listOf(
                PushbackResponse("Du bist egoistisch", "Ich höre, dass dich mein Nein enttäuscht. Meine Grenze bleibt trotzdem bestehen."),
                PushbackResponse("Nur kurz", "Auch wenn es kurz wirkt, passt es für mich gerade nicht."),
                PushbackResponse("Ich dachte, ich kann mich auf dich verlassen", "Ich verstehe den Wunsch. Verlässlich sein heißt für mich auch, ehrlich zu sagen, was ich nicht leisten kann."),
            ),
            ifThenPlan = ifThen,
            safetyNote = "Selbsthilfe- und Kommunikationsübung. Wenn eine Grenze dich gefährden könnte, priorisiere Sicherheit und hol dir Unterstützung.",
            insight = insight,
        )
    }

    /**
     * Only the warm variant uses this prefix.
     */
    private fun warmPrefix(tone: BoundaryTone): String = when (tone) {
        BoundaryTone.DIRECT -> "Danke."
        BoundaryTone.GENTLE -> "Danke, dass du an mich gedacht hast."
        BoundaryTone.PROFESSIONAL -> "Danke für die Anfrage."
    }
}
