/*
 * Defines a fixed, in-memory set of five practice scenarios, each pairing a pushback sentence with
 * a BoundarySignal and a recommended reply. All five share one four-step list, so editing
 * defaultSteps changes the guidance for every scenario. PushbackTrainer offers a scenario's
 * recommendedAnswer whenever an attempt fails.
 */
package art.dinkel.boundarycoach

object PushbackScenarioCatalog {
    /**
     * Steps are listed in the order they are applied: acknowledge, repeat the boundary, don't
     * justify, exit. Every scenario holds this same list instance.
     */
    private val defaultSteps = listOf(
        PushbackStep("Anerkennen", "Den Druck benennen, ohne die Verantwortung zu übernehmen."),
        PushbackStep("Grenze wiederholen", "Den Nein-Satz wiederholen, nicht neu verhandeln."),
        PushbackStep("Nicht rechtfertigen", "Keine lange Erklärung, kein Vielleicht, kein Schuld-Ausgleich."),
        PushbackStep("Ausstieg", "Gespräch beenden oder auf später verschieben, wenn weiter gedrückt wird."),
    )

    /**
     * Every recommendedAnswer here passes PushbackTrainer.evaluate. For example, "selfish"
     * contains "höre" and "enttäuscht" (acknowledgement) and "nein" and "bleibt" (boundary), has
     * no over-explaining marker, and stays well under 160 characters.
     */
    val scenarios: List<PushbackScenario> = listOf(
        PushbackScenario(
            id = "selfish",
            title = "Schuld-Keule",
            pushback = "Du bist egoistisch.",
            signal = BoundarySignal.GUILT_PRESSURE,
            recommendedAnswer = "Ich höre, dass dich mein Nein enttäuscht. Meine Antwort bleibt nein.",
            steps = defaultSteps,
        ),
        PushbackScenario(
            id = "just_short",
            title = "Verharmlosung",
            pushback = "Nur kurz, das ist doch kein Aufwand.",
            signal = BoundarySignal.TIME_OVERLOAD,
            recommendedAnswer = "Ich verstehe, dass es kurz wirkt. Es passt für mich gerade nicht. Ich mache das nicht.",
            steps = defaultSteps,
        ),
        PushbackScenario(
            id = "guilt_reliability",
            title = "Verlässlichkeitstest",
            pushback = "Ich dachte, ich kann mich auf dich verlassen.",
            signal = BoundarySignal.GUILT_PRESSURE,
            recommendedAnswer = "Ich verstehe, dass du enttäuscht bist. Meine Antwort bleibt nein; ich kann das nicht übernehmen.",
            steps = defaultSteps,
        ),
        PushbackScenario(
            id = "changed",
            title = "Identitätsdruck",
            pushback = "Du hast dich verändert.",
            signal = BoundarySignal.RELATIONSHIP_FEAR,
            recommendedAnswer = "Ich verstehe, dass sich das verändert anfühlt. Ich achte gerade mehr auf meine Grenzen und mache das heute nicht.",
            steps = defaultSteps,
        ),
        PushbackScenario(
            id = "need_you",
            title = "Rettungsdruck",
            pushback = "Aber ich brauche dich jetzt.",
            signal = BoundarySignal.RESPONSIBILITY_PULL,
            recommendedAnswer = "Ich sehe, dass es dringend für dich ist. Ich kann es trotzdem nicht übernehmen.",
            steps = defaultSteps,
        ),
    )
}
