/*
 * Lists the app's top-level sections, each with a display label and short description;
 * primaryOrder gives them in declaration order.
 */
package art.dinkel.boundarycoach

enum class AppSection(val label: String, val description: String) {
    SAY_NO("Nein sagen", "Schnell eine konkrete Antwort bauen"),
    PUSHBACK("Druck üben", "Reagiere stabil auf Schuld, Drängen und Manipulation"),
    MEMORY("Grenzen", "Erkannte Muster sichtbar und kontrollierbar halten"),
    AI("KI", "Optionaler BYOK-Feinschliff nach sicherem Provider-Test"),
    PRACTICE("Üben", "Kurze tägliche Schritte ohne Streak-Druck");

    companion object {
        /**
         * This is a fixed list, so adding a constant also needs an entry here.
         */
        fun primaryOrder(): List<AppSection> = listOf(SAY_NO, PUSHBACK, MEMORY, AI, PRACTICE)
    }
}
