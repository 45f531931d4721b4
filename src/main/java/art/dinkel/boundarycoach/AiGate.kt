/*
 * Decides whether a remote call may run and gives a German reason for the user either way.
 */
package art.dinkel.boundarycoach

data class AiGate(
    val canCallRemote: Boolean,
    val reason: String
) {
    companion object {
        /**
         * Checks run in order: missing key, then blank model, then untested settings; remote calls
         * are allowed only when all three pass.
         */
        fun evaluate(settings: AiSettings, hasStoredKey: Boolean): AiGate = when {
            !hasStoredKey -> AiGate(false, "Kein API-Key gespeichert. KI bleibt aus; lokale Vorschläge funktionieren weiter.")
            settings.model.isBlank() -> AiGate(false, "Kein Modell gewählt. Wähle ein Modell und teste die Verbindung.")
            !settings.tested -> AiGate(false, "Provider/Modell noch nicht getestet. Erst sicheren Test ausführen.")
            else -> AiGate(true, "KI bereit über ${settings.provider.label} · ${settings.model}")
        }
    }
}
