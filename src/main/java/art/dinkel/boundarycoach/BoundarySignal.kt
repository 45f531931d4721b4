/*
 * Lists the five boundary signals, each with a German label, a description of the likely pattern
 * behind the difficulty, and a small micro-boundary to practise. The labels double as category
 * keys: BoundarySelfModel.fromMemory matches a memory item's category against these exact strings
 * to choose a practice prompt.
 */
package art.dinkel.boundarycoach

/**
 * Label text must stay identical to the category strings in BoundarySelfModel, including umlauts
 * and punctuation, or the match falls through to the default prompt.
 */
enum class BoundarySignal(
    val label: String,
    val pattern: String,
    val microBoundary: String,
) {
    TIME_OVERLOAD(
        "Zeit-/Energie-Grenze",
        "Du reagierst wahrscheinlich auf zu viel Zust\u00e4ndigkeit oder zu wenig Puffer.",
        "Heute reicht eine Pause: nicht sofort antworten, erst Kapazit\u00e4t pr\u00fcfen.",
    ),
    GUILT_PRESSURE(
        "Schuld-Druck",
        "Der schwierige Teil ist vermutlich nicht die Bitte selbst, sondern das Gef\u00fchl, jemanden zu entt\u00e4uschen.",
        "Anerkennen ohne Rechtfertigung: kurz Verst\u00e4ndnis zeigen, Grenze wiederholen.",
    ),
    RESPONSIBILITY_PULL(
        "\u00dcber-Verantwortung",
        "Es klingt nach dem Impuls, ein Problem zu deinem Problem zu machen.",
        "Trenne Mitgef\u00fchl von Zust\u00e4ndigkeit: helfen d\u00fcrfen, aber nicht \u00fcbernehmen m\u00fcssen.",
    ),
    RELATIONSHIP_FEAR(
        "Beziehungsangst",
        "Die Grenze f\u00fchlt sich riskant an, weil N\u00e4he, Zugeh\u00f6rigkeit oder Harmonie auf dem Spiel stehen.",
        "Warm bleiben, aber nicht einknicken: Beziehung best\u00e4tigen, Entscheidung stehen lassen.",
    ),
    RESOURCE_PROTECTION(
        "Ressourcen-Schutz",
        "Hier geht es darum, Geld, Zeit, K\u00f6rper oder Aufmerksamkeit bewusst zu sch\u00fctzen.",
        "Benennen, was verf\u00fcgbar ist \u2014 und was nicht. Keine lange Begr\u00fcndung n\u00f6tig.",
    ),
}
