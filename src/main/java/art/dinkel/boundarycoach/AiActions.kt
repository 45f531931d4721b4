/*
 * Suspend actions behind the AI section. Refreshing or reloading models runs one
 * load-then-smoke-test cycle and publishes the outcome into the shared Compose state. requestCoach
 * sends the current boundary request to the client for refinement. The settings, busy and status
 * values are the same MutableState holders the app creates, read and written through the accessor
 * functions beside BoundaryCoachApp. Each action clears busy itself at its end, except a refresh
 * that the guard finds overtaken, which returns without touching anything.
 */
package art.dinkel.boundarycoach

import androidx.compose.runtime.MutableState

/**
 * Loads the provider's models for [settings], applies them through AiSettingsLogic.onModelsLoaded
 * and runs the safe test on the model that stays selected; only a passed test sets `tested`.
 * Returns the settings to apply (null when the models could not be loaded) and the status line;
 * the client's failure messages come already redacted.
 */
private suspend fun loadModelsAndTest(client: AiCoachClient, settings: AiSettings, apiKey: String): Pair<AiSettings?, String> {
    // An unreachable or rejecting provider ends here with no settings, so the caller keeps the
    // current model list and only the status line changes.
    val models = client.loadModels(settings, apiKey).getOrElse {
        return null to "Modelle konnten nicht geladen werden: ${it.message.orEmpty()}"
    }
    val loaded = AiSettingsLogic.onModelsLoaded(settings, models)
    val test = client.smokeTest(loaded, apiKey)
    // tested reflects only this run: a failed test turns previously tested settings back to
    // untested, and those settings are still returned for saving.
    val updated = loaded.copy(tested = test.isSuccess)
    // On success the status is AiGate's reason for the updated settings, with hasStoredKey passed
    // as true because a key was just used for both calls.
    return updated to test.fold(
        onSuccess = { AiGate.evaluate(updated, hasStoredKey = true).reason },
        onFailure = { "Sicherer Test fehlgeschlagen: ${it.message.orEmpty()}" },
    )
}

/**
 * Applies the outcome only while AiRefreshGuard still allows it, so a refresh or reload overtaken
 * by a later provider, model or key change leaves state, status and busy to that change.
 */
private suspend fun loadTestAndApply(
    client: AiCoachClient,
    settings: AiSettings,
    apiKey: String,
    generation: Int,
    onAiSettingsChanged: (AiSettings) -> Unit,
    aiSettingsDelegate: MutableState<AiSettings>,
    aiRefreshGenerationDelegate: MutableState<Int>,
    setAiBusy: (Boolean) -> Unit,
    setAiStatus: (String) -> Unit,
) {
    val (updated, status) = loadModelsAndTest(client, settings, apiKey)
    // The guard reads the live settings and generation after the network calls finish, not before,
    // because provider, model or key may have changed while they ran.
    if (!AiRefreshGuard.canApply(settings, getAiSettings(aiSettingsDelegate), generation, getAiRefreshGeneration(aiRefreshGenerationDelegate))) return
    // The state is written first and then handed to onAiSettingsChanged, so the screen and the
    // saved copy receive the same object.
    if (updated != null) {
        setAiSettings(aiSettingsDelegate, updated)
        onAiSettingsChanged(updated)
    }
    setAiStatus(status)
    // Busy is cleared whether loading or testing failed; only the guard's early return skips this.
    setAiBusy(false)
}

/**
 * Binds the busy and status holders to setters and runs the shared cycle on the settings the
 * caller captured.
 */
suspend fun refreshModels(
    client: AiCoachClient,
    settings: AiSettings,
    apiKey: String,
    generation: Int,
    onAiSettingsChanged: (AiSettings) -> Unit,
    aiSettingsDelegate: MutableState<AiSettings>,
    aiRefreshGenerationDelegate: MutableState<Int>,
    aiBusyDelegate: MutableState<Boolean>,
    aiStatusDelegate: MutableState<String>,
) = loadTestAndApply(
    client, settings, apiKey, generation, onAiSettingsChanged, aiSettingsDelegate, aiRefreshGenerationDelegate,
    setAiBusy = { setAiBusy(aiBusyDelegate, it) },
    setAiStatus = { setAiStatus(aiStatusDelegate, it) },
)

/**
 * Delegates unchanged to refreshModels, so a key save and a manual refresh go through the
 * identical cycle and guard.
 */
suspend fun refreshModelsAfterKeySaved(
    client: AiCoachClient,
    settings: AiSettings,
    apiKey: String,
    generation: Int,
    onAiSettingsChanged: (AiSettings) -> Unit,
    aiSettingsDelegate: MutableState<AiSettings>,
    aiRefreshGenerationDelegate: MutableState<Int>,
    aiBusyDelegate: MutableState<Boolean>,
    aiStatusDelegate: MutableState<String>,
) = refreshModels(
    client, settings, apiKey, generation, onAiSettingsChanged,
    aiSettingsDelegate, aiRefreshGenerationDelegate, aiBusyDelegate, aiStatusDelegate,
)

/**
 * Unlike refreshModels, the settings are read through getAiSettings at call time, and busy and
 * status arrive as caller-supplied setters.
 */
suspend fun reloadModels(
    client: AiCoachClient,
    apiKey: String,
    getAiSettings: () -> AiSettings,
    generation: Int,
    aiRefreshGenerationDelegate: MutableState<Int>,
    aiSettingsDelegate: MutableState<AiSettings>,
    setAiBusy: (Boolean) -> Unit,
    onAiSettingsChanged: (AiSettings) -> Unit,
    setAiStatus: (String) -> Unit,
) = loadTestAndApply(
    client, getAiSettings(), apiKey, generation, onAiSettingsChanged, aiSettingsDelegate, aiRefreshGenerationDelegate,
    setAiBusy, setAiStatus,
)

suspend fun requestCoach(
    client: AiCoachClient,
    apiKey: String,
    getAsker: () -> String,
    getAsk: () -> String,
    getIntent: () -> BoundaryIntent,
    getTone: () -> BoundaryTone,
    getContext: () -> BoundaryContext,
    getScript: () -> BoundaryScriptResult,
    getScenario: () -> PushbackScenario,
    getAiSettings: () -> AiSettings,
    setAiBusy: (Boolean) -> Unit,
    setAiResult: (AiCoachResult?) -> Unit,
    setAiStatus: (String) -> Unit,
) {
    // Each getter is read once while the request is built, so edits made during the call don't
    // reach this request.
    val request = AiCoachRequest(
        boundaryRequest = BoundaryRequest(getAsker(), getAsk(), getIntent(), getTone(), getContext()),
        localResult = getScript(),
        pressureLine = getScenario().pushback,
    )
    // A success stores the result and names provider and model in the status; a failure only
    // updates the status, so an earlier AI result stays on screen.
    client.refine(getAiSettings(), apiKey, request).fold(
        onSuccess = {
            setAiResult(it)
            setAiStatus("KI-Vorschlag über ${it.usedProvider.label} · ${it.model}")
        },
        onFailure = { setAiStatus("KI-Anfrage fehlgeschlagen: ${it.message.orEmpty()}") },
    )
    // There is no generation check here, so busy is cleared after every request, whatever changed
    // in the meantime.
    setAiBusy(false)
}
