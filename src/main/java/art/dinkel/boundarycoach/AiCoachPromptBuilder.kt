/*
 * Turns a coach request into the German user prompt for the remote model, alongside fixed system
 * prompts for normal coaching and for the connection smoke test.
 */
package art.dinkel.boundarycoach

object AiCoachPromptBuilder {
    const val SYSTEM_PROMPT = "Du bist ein deutscher Kommunikationscoach für Grenzen. Selbsthilfe, keine Therapie. Schreibe konkret, kurz, warm und grenzklar. Keine Diagnosen. Keine versteckte Speicherung."
    const val SMOKE_TEST_SYSTEM_PROMPT = "Antworte nur mit OK."
    const val SMOKE_TEST_USER_PROMPT = "Test"

    fun buildUserPrompt(request: AiCoachRequest): String {
        // A blank asker falls back to the context label, and a blank ask falls back to "nicht
        // angegeben", so neither prompt line is left empty.
        val asker = request.boundaryRequest.asker.ifBlank { request.boundaryRequest.context.label }
        val ask = request.boundaryRequest.ask.ifBlank { "nicht angegeben" }
        // Only the first local variant is sent, and with no variants that line ends empty;
        // trimIndent strips the shared indentation of the template.
        return """
        Situation:
        - Wer fragt: $asker
        - Bitte/Druck: $ask
        - Ziel: ${request.boundaryRequest.intent.label}
        - Ton: ${request.boundaryRequest.tone.label}
        - Erkannte Grenze: ${request.localResult.insight.signal.label}
        - Lokaler Satz: ${request.localResult.variants.firstOrNull()?.text.orEmpty()}
        - Drucksatz zum Üben: ${request.pressureLine.ifBlank { "kein konkreter Drucksatz" }}

        Aufgabe: Gib genau 3 knappe deutsche Antwort-Sätze:
        1. weich aber klar
        2. sehr kurz
        3. bei weiterem Druck
        Danach eine Zeile "Merksatz:". Keine Diagnose, keine Therapiebehauptung, keine lange Erklärung.
    """.trimIndent()
    }

}
