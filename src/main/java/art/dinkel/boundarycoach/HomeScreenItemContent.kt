/*
 * Shows one lazy-list item whose content follows the selected app section, and links each
 * section's page to screen state held in caller-owned MutableState holders. Each branch passes
 * current values to a page composable and writes edits back through setter helpers. Scripts,
 * trainer evaluations and memory merges are computed at once from the current state. The AI branch
 * also persists settings and keys through callbacks, bumps a shared refresh-generation counter
 * when its target or key changes, and launches network work on the supplied scope with the
 * captured generation and the counter holder.
 */
package art.dinkel.boundarycoach

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: every value on screen lives in a holder supplied by the caller, so
 * changes made here are seen by any other code sharing those holders. Memory and settings changes
 * leave through onMemoryChanged and onAiSettingsChanged, and key storage goes through saveAiKey,
 * loadAiKey, deleteAiKey and hasAiKey. aiClient may be null. In that case every AI action that
 * would start a coroutine stops with a status message instead.
 */
class HomeScreenItemContent(
    private val onMemoryChanged: (List<BoundaryMemoryItem>) -> Unit,
    private val hasAiKey: (AiProvider) -> Boolean,
    private val onAiSettingsChanged: (AiSettings) -> Unit,
    private val saveAiKey: (AiProvider, String) -> Unit,
    private val aiClient: AiCoachClient?,
    private val scope: CoroutineScope,
    private val deleteAiKey: (AiProvider) -> Unit,
    private val loadAiKey: (AiProvider) -> String?,
    private val selectedSectionDelegate: MutableState<AppSection>,
    private val askerDelegate: MutableState<String>,
    private val askDelegate: MutableState<String>,
    private val intentDelegate: MutableState<BoundaryIntent>,
    private val toneDelegate: MutableState<BoundaryTone>,
    private val contextDelegate: MutableState<BoundaryContext>,
    private val resultDelegate: MutableState<BoundaryScriptResult>,
    private val aiResultDelegate: MutableState<AiCoachResult?>,
    private val memoryDelegate: MutableState<List<BoundaryMemoryItem>>,
    private val selectedScenarioDelegate: MutableState<PushbackScenario>,
    private val trainerAnswerDelegate: MutableState<String>,
    private val trainerEvaluationDelegate: MutableState<PushbackEvaluation?>,
    private val manualMemoryDelegate: MutableState<String>,
    private val aiSettingsDelegate: MutableState<AiSettings>,
    private val aiKeyDraftDelegate: MutableState<String>,
    private val aiStatusDelegate: MutableState<String>,
    private val aiBusyDelegate: MutableState<Boolean>,
    private val aiRefreshGenerationDelegate: MutableState<Int>,
) {
            // The callbacks built here call the getters inside their bodies, so they read state
            // when they run, not when this composition created them.
            @Composable
            fun invoke(itemScope: LazyItemScope) {
                // Switching sections swaps the whole page, but inputs survive because they live in
                // the holders, so returning to a section shows its last values.
                when (getSelectedSection(selectedSectionDelegate)) {
                    // onGenerate builds a BoundaryRequest from the five current inputs, stores the
                    // new script and clears the AI result, so the AI page does not keep a result
                    // from before the regeneration. onSaveMemory merges the stored result's
                    // insight.memoryCandidates, not the current inputs, into the memory list. If
                    // the inputs were edited without regenerating, the candidates come from the
                    // older script.
                    AppSection.SAY_NO -> SayNoPage(
                        asker = getAsker(askerDelegate),
                        ask = getAsk(askDelegate),
                        intent = getIntent(intentDelegate),
                        tone = getTone(toneDelegate),
                        context = getContext(contextDelegate),
                        result = getResult(resultDelegate),
                        onAskerChange = {
                            setAsker(askerDelegate, it)
                        },
                        onAskChange = {
                            setAsk(askDelegate, it)
                        },
                        onIntentChange = {
                            setIntent(intentDelegate, it)
                        },
                        onToneChange = {
                            setTone(toneDelegate, it)
                        },
                        onContextChange = {
                            setContext(contextDelegate, it)
                        },
                        onGenerate = {
                            setResult(
                                resultDelegate,
                                BoundaryScriptEngine.createScripts(
                                    BoundaryRequest(
                                        asker = getAsker(askerDelegate),
                                        ask = getAsk(askDelegate),
                                        intent = getIntent(intentDelegate),
                                        tone = getTone(toneDelegate),
                                        context = getContext(contextDelegate),
                                    )
                                )
                            )
                            setAiResult(aiResultDelegate, null)
                        },
                        onSaveMemory = {
                            updateMemory(
                                onMemoryChanged,
                                memoryDelegate,
                                BoundaryMemoryEngine.merge(
                                    getMemory(memoryDelegate),
                                    getResult(resultDelegate).insight.memoryCandidates,
                                )
                            )
                        },
                    )
                    // Changing the scenario clears both answer and evaluation. Typing discards the
                    // evaluation, so a shown evaluation always belongs to the shown answer. Typed
                    // answers are cut to 220 characters: pasting 300 keeps the first 220.
                    // onUseExample fills in the scenario's recommendedAnswer without that cut and
                    // evaluates it at once. onEvaluate evaluates whatever text is current.
                    AppSection.PUSHBACK -> PushbackTrainerSection(
                        scenario = getSelectedScenario(selectedScenarioDelegate),
                        answer = getTrainerAnswer(trainerAnswerDelegate),
                        evaluation = getTrainerEvaluation(trainerEvaluationDelegate),
                        onScenarioSelected = {
                            setSelectedScenario(selectedScenarioDelegate, it)
                            setTrainerAnswer(trainerAnswerDelegate, "")
                            setTrainerEvaluation(trainerEvaluationDelegate, null)
                        },
                        onAnswerChange = {
                            setTrainerAnswer(trainerAnswerDelegate, it.take(220))
                            setTrainerEvaluation(trainerEvaluationDelegate, null)
                        },
                        onUseExample = {
                            setTrainerAnswer(trainerAnswerDelegate, getSelectedScenario(selectedScenarioDelegate).recommendedAnswer)
                            setTrainerEvaluation(
                                trainerEvaluationDelegate,
                                PushbackTrainer.evaluate(getSelectedScenario(selectedScenarioDelegate), getSelectedScenario(selectedScenarioDelegate).recommendedAnswer)
                            )
                        },
                        onEvaluate = {
                            setTrainerEvaluation(
                                trainerEvaluationDelegate,
                                PushbackTrainer.evaluate(getSelectedScenario(selectedScenarioDelegate), getTrainerAnswer(trainerAnswerDelegate))
                            )
                        },
                    )
                    // A manual entry is appended at the end with trimmed content and userEdited set
                    // to true. The input is cleared only after the list update has been passed on.
                    AppSection.MEMORY -> MemorySection(
                        items = getMemory(memoryDelegate),
                        manualInput = getManualMemory(manualMemoryDelegate),
                        onManualInputChange = { setManualMemory(manualMemoryDelegate, it) },
                        onAddManual = {
                            updateMemory(
                                onMemoryChanged,
                                memoryDelegate,
                                getMemory(memoryDelegate) + BoundaryMemoryItem(
                                    category = "Manuell",
                                    title = "Eigene Grenze",
                                    content = getManualMemory(manualMemoryDelegate).trim(),
                                    userEdited = true,
                                )
                            )
                            setManualMemory(manualMemoryDelegate, "")
                        },
                        onPin = { id ->
                            updateMemory(onMemoryChanged, memoryDelegate, getMemory(memoryDelegate).map {
                                // Only items whose id matches get userEdited set to true; nothing
                                // here sets it back to false. If no id matches, the same list is
                                // still passed to updateMemory.
                                if (it.id == id) it.copy(userEdited = true) else it
                            })
                        },
                    )
                    // hasStoredKey is recomputed on each composition for the current provider.
                    // Model changes follow the same order as provider changes: bump the
                    // generation, clear busy, derive new settings, persist them, show the gate
                    // reason for the updated provider, clear the result. onSaveKey trims the
                    // draft, bumps the generation and captures the new value, saves the key under
                    // the current provider, and only then tries to start a refresh.
                    AppSection.AI -> AiCoachSection(
                        settings = getAiSettings(aiSettingsDelegate),
                        apiKeyInput = getAiKeyDraft(aiKeyDraftDelegate),
                        statusMessage = getAiStatus(aiStatusDelegate),
                        result = getAiResult(aiResultDelegate),
                        busy = getAiBusy(aiBusyDelegate),
                        hasStoredKey = hasAiKey(getAiSettings(aiSettingsDelegate).provider),
                        onProviderChange = { provider ->
                            // Invalidate in-flight model refreshes and clear suggestions that belonged to the old target.
                            setAiRefreshGeneration(aiRefreshGenerationDelegate, getAiRefreshGeneration(aiRefreshGenerationDelegate) + 1)
                            setAiBusy(aiBusyDelegate, false)
                            val updated = AiSettingsLogic.onProviderChanged(getAiSettings(aiSettingsDelegate), provider)
                            setAiSettings(aiSettingsDelegate, updated)
                            onAiSettingsChanged(updated)
                            setAiStatus(aiStatusDelegate, AiGate.evaluate(updated, hasAiKey(provider)).reason)
                            setAiResult(aiResultDelegate, null)
                        },
                        onModelChange = { model ->
                            setAiRefreshGeneration(aiRefreshGenerationDelegate, getAiRefreshGeneration(aiRefreshGenerationDelegate) + 1)
                            setAiBusy(aiBusyDelegate, false)
                            val updated = AiSettingsLogic.onModelChanged(getAiSettings(aiSettingsDelegate), model)
                            setAiSettings(aiSettingsDelegate, updated)
                            onAiSettingsChanged(updated)
                            setAiStatus(aiStatusDelegate, AiGate.evaluate(updated, hasAiKey(updated.provider)).reason)
                            setAiResult(aiResultDelegate, null)
                        },
                        onApiKeyInputChange = { setAiKeyDraft(aiKeyDraftDelegate, it) },
                        onSaveKey = {
                            val key = getAiKeyDraft(aiKeyDraftDelegate).trim()
                            setAiRefreshGeneration(aiRefreshGenerationDelegate, getAiRefreshGeneration(aiRefreshGenerationDelegate) + 1)
                            val generation = getAiRefreshGeneration(aiRefreshGenerationDelegate)
                            saveAiKey(getAiSettings(aiSettingsDelegate).provider, key)
                            val keySavedSettings = AiSettingsLogic.onKeySaved(getAiSettings(aiSettingsDelegate), key)
                            setAiSettings(aiSettingsDelegate, keySavedSettings)
                            onAiSettingsChanged(keySavedSettings)
                            setAiKeyDraft(aiKeyDraftDelegate, "")
                            setAiStatus(aiStatusDelegate, "Key gespeichert. Modelle werden aktualisiert…")
                            setAiResult(aiResultDelegate, null)
                            if (aiClient == null) {
                                // By now the key is saved, the settings are persisted and the
                                // draft is cleared, so a missing client leaves the key in place.
                                // Busy is never set in this path.
                                setAiStatus(aiStatusDelegate, "Key gespeichert. Kein KI-Client verfügbar; Modell manuell eintragen.")
                                // The label returns from the onSaveKey lambda passed to
                                // AiCoachSection, not from invoke, so no coroutine is launched.
                                return@AiCoachSection
                            }
                            setAiBusy(aiBusyDelegate, true)
                            scope.launch {
                                // The local key and keySavedSettings are passed instead of being
                                // read from the holders, because the draft was already cleared
                                // above and the settings holder may change before the coroutine
                                // runs.
                                refreshModelsAfterKeySaved(
                                    client = aiClient,
                                    settings = keySavedSettings,
                                    apiKey = key,
                                    generation = generation,
                                    onAiSettingsChanged = onAiSettingsChanged,
                                    aiSettingsDelegate = aiSettingsDelegate,
                                    aiRefreshGenerationDelegate = aiRefreshGenerationDelegate,
                                    aiBusyDelegate = aiBusyDelegate,
                                    aiStatusDelegate = aiStatusDelegate,
                                )
                            }
                        },
                        onDeleteKey = {
                            setAiRefreshGeneration(aiRefreshGenerationDelegate, getAiRefreshGeneration(aiRefreshGenerationDelegate) + 1)
                            setAiBusy(aiBusyDelegate, false)
                            deleteAiKey(getAiSettings(aiSettingsDelegate).provider)
                            val updated = AiSettingsLogic.onKeyDeleted(getAiSettings(aiSettingsDelegate))
                            setAiSettings(aiSettingsDelegate, updated)
                            onAiSettingsChanged(updated)
                            setAiStatus(aiStatusDelegate, AiGate.evaluate(updated, hasStoredKey = false).reason)
                            setAiResult(aiResultDelegate, null)
                        },
                        onRefreshModels = {
                            val existingKey = loadAiKey(getAiSettings(aiSettingsDelegate).provider)
                            if (existingKey.isNullOrBlank() || aiClient == null) {
                                // A missing key and a missing client give the same message,
                                // because both are evaluated as having no stored key. The
                                // generation and the busy flag are left unchanged.
                                setAiStatus(aiStatusDelegate, AiGate.evaluate(getAiSettings(aiSettingsDelegate), hasStoredKey = false).reason)
                            } else {
                                // Bumping first makes any refresh started earlier carry an older
                                // generation than the one held now.
                                setAiRefreshGeneration(aiRefreshGenerationDelegate, getAiRefreshGeneration(aiRefreshGenerationDelegate) + 1)
                                // Reads back the value just written, so the captured generation is
                                // the new one: a counter at 4 becomes 5, and 5 is captured.
                                val generation = getAiRefreshGeneration(aiRefreshGenerationDelegate)
                                // Later provider or model edits do not change which settings this
                                // refresh works with.
                                val settingsSnapshot = getAiSettings(aiSettingsDelegate)
                                // Busy and status are set before launching, so the page shows
                                // progress immediately rather than once the coroutine starts.
                                setAiBusy(aiBusyDelegate, true)
                                // This message replaces any earlier status until the refresh
                                // writes its own.
                                setAiStatus(aiStatusDelegate, "Modelle werden aktualisiert…")
                                // The coroutine runs on the caller's scope, so its lifetime is
                                // tied to that scope, not to this composition.
                                scope.launch {
                                    // aiClient is a private val, so the null check above
                                    // smart-casts it to non-null inside the coroutine.
                                    refreshModels(
                                        client = aiClient,
                                        settings = settingsSnapshot,
                                        apiKey = existingKey,
                                        generation = generation,
                                        onAiSettingsChanged = onAiSettingsChanged,
                                        aiSettingsDelegate = aiSettingsDelegate,
                                        aiRefreshGenerationDelegate = aiRefreshGenerationDelegate,
                                        aiBusyDelegate = aiBusyDelegate,
                                        aiStatusDelegate = aiStatusDelegate,
                                    )
                                }
                            }
                        },
                        onReloadModels = {
                            val key = loadAiKey(getAiSettings(aiSettingsDelegate).provider)
                            if (key.isNullOrBlank() || aiClient == null) {
                                // Unlike refresh, this path leaves the generation and busy flag
                                // untouched, and on success it sets no progress status before
                                // launching.
                                setAiStatus(aiStatusDelegate, AiGate.evaluate(getAiSettings(aiSettingsDelegate), hasStoredKey = false).reason)
                                // Returns from the onReloadModels lambda only, before any state is
                                // changed.
                                return@AiCoachSection
                            }
                            // Like refresh, reload bumps the generation and works against the
                            // settings snapshot from the tap, so a later provider, model or key
                            // change invalidates it.
                            setAiRefreshGeneration(aiRefreshGenerationDelegate, getAiRefreshGeneration(aiRefreshGenerationDelegate) + 1)
                            val generation = getAiRefreshGeneration(aiRefreshGenerationDelegate)
                            val settingsSnapshot = getAiSettings(aiSettingsDelegate)
                            setAiBusy(aiBusyDelegate, true)
                            scope.launch {
                                // getAiSettings returns the snapshot taken at the tap, not the
                                // live holder. Busy and status are handed over as setter lambdas
                                // rather than holders.
                                reloadModels(
                                    client = aiClient,
                                    apiKey = key,
                                    getAiSettings = { settingsSnapshot },
                                    generation = generation,
                                    aiRefreshGenerationDelegate = aiRefreshGenerationDelegate,
                                    aiSettingsDelegate = aiSettingsDelegate,
                                    setAiBusy = { setAiBusy(aiBusyDelegate, it) },
                                    onAiSettingsChanged = onAiSettingsChanged,
                                    setAiStatus = { setAiStatus(aiStatusDelegate, it) },
                                )
                            }
                        },
                        onRequestCoach = {
                            val gate = AiGate.evaluate(
                                settings = getAiSettings(aiSettingsDelegate),
                                hasStoredKey = hasAiKey(getAiSettings(aiSettingsDelegate).provider),
                            )
                            val storedKey = loadAiKey(getAiSettings(aiSettingsDelegate).provider)
                            if (!gate.canCallRemote) {
                                // The gate's reason explains why no remote call is allowed, and
                                // nothing else changes.
                                setAiStatus(aiStatusDelegate, gate.reason)
                            } else if (storedKey.isNullOrBlank() || aiClient == null) {
                                // The gate allowed the call here, but the key is blank or the
                                // client is absent, so the message shown is the reason from an
                                // allowing gate.
                                setAiStatus(aiStatusDelegate, gate.reason)
                            } else {
                                // No generation bump happens for coach requests, so provider,
                                // model or key changes do not mark a running coach request as
                                // outdated through the counter.
                                setAiBusy(aiBusyDelegate, true)
                                // Busy is set before the launch so the page can block repeated
                                // taps while the request runs, if it honours the flag.
                                scope.launch {
                                    // Each input is passed as a getter lambda, so requestCoach
                                    // reads asker, ask, intent, tone, context, script, scenario
                                    // and settings whenever it calls them, not at tap time. The
                                    // settings getter reads the live holder, unlike the snapshot
                                    // used for reload.
                                    requestCoach(
                                        client = aiClient,
                                        apiKey = storedKey,
                                        getAsker = { getAsker(askerDelegate) },
                                        getAsk = { getAsk(askDelegate) },
                                        getIntent = { getIntent(intentDelegate) },
                                        getTone = { getTone(toneDelegate) },
                                        getContext = { getContext(contextDelegate) },
                                        getScript = { getResult(resultDelegate) },
                                        getScenario = { getSelectedScenario(selectedScenarioDelegate) },
                                        getAiSettings = { getAiSettings(aiSettingsDelegate) },
                                        setAiBusy = { setAiBusy(aiBusyDelegate, it) },
                                        setAiResult = { setAiResult(aiResultDelegate, it) },
                                        setAiStatus = { setAiStatus(aiStatusDelegate, it) },
                                    )
                                }
                            }
                        },
                    )
                    // PRACTICE receives no state or callbacks from this class.
                    AppSection.PRACTICE -> PracticeSection()
                }
            }
        }
