/*
 * Top-level screen composition. BoundaryCoachApp creates every piece of UI state once and draws
 * the section cards. It then hands all MutableState holders, plus the persistence callbacks, to
 * HomeScreenItemContent, which renders the selected section. The holders are shared by reference,
 * so page content and AI actions write into the same objects the cards read. ChoiceChips is the
 * generic single-choice row used by the section pages. updateMemory keeps the on-screen memory and
 * the saved copy in step. The one-line accessors give callers outside this composable a single
 * form for reading and writing the holders.
 */
package art.dinkel.boundarycoach

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Holds the app's state, loaded once from the stores MainActivity hands in, and shows the sections
 * of [AppSection.primaryOrder] above the selected section's page.
 */
@Composable
fun BoundaryCoachApp(
    initialMemories: List<BoundaryMemoryItem>,
    onSaveMemories: (List<BoundaryMemoryItem>) -> Unit,
    initialAiSettings: AiSettings,
    hasStoredAiKey: (AiProvider) -> Boolean,
    onSaveAiSettings: (AiSettings) -> Unit,
    onSaveAiKey: (AiProvider, String) -> Unit,
    onDeleteAiKey: (AiProvider) -> Unit,
    loadAiKey: (AiProvider) -> String?,
    coachClient: AiCoachClient?,
) {
    // Every holder uses remember without keys: its value survives recomposition, and later changes
    // to parameters such as initialMemories or initialAiSettings don't reach it.
    val selectedSection = remember { mutableStateOf(AppSection.SAY_NO) }
    val asker = remember { mutableStateOf("") }
    val ask = remember { mutableStateOf("") }
    val intent = remember { mutableStateOf(BoundaryIntent.DECLINE) }
    val tone = remember { mutableStateOf(BoundaryTone.GENTLE) }
    val context = remember { mutableStateOf(BoundaryContext.WORK) }
    // The first script result is built from the empty asker and ask and the default intent, tone
    // and context, so the Say-No page has content before anything is generated.
    val result = remember {
        mutableStateOf(BoundaryScriptEngine.createScripts(BoundaryRequest(asker.value, ask.value, intent.value, tone.value, context.value)))
    }
    val aiResult = remember { mutableStateOf<AiCoachResult?>(null) }
    val memory = remember { mutableStateOf(initialMemories) }
    // The trainer starts on the catalog's first scenario; first() throws on an empty catalog, so
    // the catalog must hold at least one scenario.
    val selectedScenario = remember { mutableStateOf(PushbackScenarioCatalog.scenarios.first()) }
    val trainerAnswer = remember { mutableStateOf("") }
    val trainerEvaluation = remember { mutableStateOf<PushbackEvaluation?>(null) }
    val manualMemory = remember { mutableStateOf("") }
    val aiSettings = remember { mutableStateOf(initialAiSettings) }
    // The key being typed lives only in this draft and is never part of aiSettings.
    val aiKeyDraft = remember { mutableStateOf("") }
    // The opening status is AiGate's verdict for the loaded settings and for whether their
    // provider has a stored key; for example, a stored key with an empty model yields the reason
    // that starts with "Kein Modell".
    val aiStatus = remember { mutableStateOf(AiGate.evaluate(initialAiSettings, hasStoredAiKey(initialAiSettings.provider)).reason) }
    val aiBusy = remember { mutableStateOf(false) }
    // Counter that AiRefreshGuard compares with the generation a refresh started with; it starts
    // at 0.
    val aiRefreshGeneration = remember { mutableStateOf(0) }
    // Coroutine scope tied to this composition and handed on, so AI actions launched from the page
    // are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    MaterialTheme {
        Surface(Modifier.fillMaxSize()) {
            LazyColumn(
                modifier = Modifier.fillMaxSize().safeDrawingPadding(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item { Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium) }
                // One card per section in primaryOrder; tapping a card only swaps the selected
                // section, and the page content below follows it.
                items(AppSection.primaryOrder()) { section ->
                    val selected = section == getSelectedSection(selectedSection)
                    Card(
                        onClick = { selectedSection.value = section },
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(
                            containerColor = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
                        ),
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Text(section.label, style = MaterialTheme.typography.titleMedium)
                            Text(section.description, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
                item {
                    // HomeScreenItemContent returns the page content as a function, which is
                    // invoked at once with this item's scope, so the whole page sits in one lazy
                    // item.
                    HomeScreenItemContent(
                        onMemoryChanged = onSaveMemories,
                        hasAiKey = hasStoredAiKey,
                        onAiSettingsChanged = onSaveAiSettings,
                        saveAiKey = onSaveAiKey,
                        aiClient = coachClient,
                        scope = scope,
                        deleteAiKey = onDeleteAiKey,
                        loadAiKey = loadAiKey,
                        selectedSectionDelegate = selectedSection,
                        askerDelegate = asker,
                        askDelegate = ask,
                        intentDelegate = intent,
                        toneDelegate = tone,
                        contextDelegate = context,
                        resultDelegate = result,
                        aiResultDelegate = aiResult,
                        memoryDelegate = memory,
                        selectedScenarioDelegate = selectedScenario,
                        trainerAnswerDelegate = trainerAnswer,
                        trainerEvaluationDelegate = trainerEvaluation,
                        manualMemoryDelegate = manualMemory,
                        aiSettingsDelegate = aiSettings,
                        aiKeyDraftDelegate = aiKeyDraft,
                        aiStatusDelegate = aiStatus,
                        aiBusyDelegate = aiBusy,
                        aiRefreshGenerationDelegate = aiRefreshGeneration,
                    ).invoke(this)
                }
            }
        }
    }
}

/** One chip per option; the selected one is marked. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun <T> ChoiceChips(options: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    // FlowRow wraps chips onto further rows when they don't fit across.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A chip is marked when its option equals selected, so in a String list two equal entries
        // are both marked, and a selected value missing from options marks none.
        options.forEach { option ->
            FilterChip(selected = option == selected, onClick = { onSelect(option) }, label = { Text(label(option)) })
        }
    }
}

/** Sets the memory and hands the list on to be saved. */
internal fun updateMemory(
    onMemoryChanged: (List<BoundaryMemoryItem>) -> Unit,
    memoryDelegate: MutableState<List<BoundaryMemoryItem>>,
    items: List<BoundaryMemoryItem>,
) {
    // The state is set before the save callback runs, so the list on screen never waits on
    // storage.
    memoryDelegate.value = items
    onMemoryChanged(items)
}

/**
 * Plain read and write wrappers around the holders, with no checks or side effects; a getter
 * returns the holder's current value.
 */
internal fun getSelectedSection(state: MutableState<AppSection>) = state.value
internal fun getAsker(state: MutableState<String>) = state.value
internal fun setAsker(state: MutableState<String>, value: String) { state.value = value }
internal fun getAsk(state: MutableState<String>) = state.value
internal fun setAsk(state: MutableState<String>, value: String) { state.value = value }
internal fun getIntent(state: MutableState<BoundaryIntent>) = state.value
internal fun setIntent(state: MutableState<BoundaryIntent>, value: BoundaryIntent) { state.value = value }
internal fun getTone(state: MutableState<BoundaryTone>) = state.value
internal fun setTone(state: MutableState<BoundaryTone>, value: BoundaryTone) { state.value = value }
internal fun getContext(state: MutableState<BoundaryContext>) = state.value
internal fun setContext(state: MutableState<BoundaryContext>, value: BoundaryContext) { state.value = value }
internal fun getResult(state: MutableState<BoundaryScriptResult>) = state.value
internal fun setResult(state: MutableState<BoundaryScriptResult>, value: BoundaryScriptResult) { state.value = value }
internal fun getAiResult(state: MutableState<AiCoachResult?>) = state.value
internal fun setAiResult(state: MutableState<AiCoachResult?>, value: AiCoachResult?) { state.value = value }
internal fun getMemory(state: MutableState<List<BoundaryMemoryItem>>) = state.value
internal fun getSelectedScenario(state: MutableState<PushbackScenario>) = state.value
internal fun setSelectedScenario(state: MutableState<PushbackScenario>, value: PushbackScenario) { state.value = value }
internal fun getTrainerAnswer(state: MutableState<String>) = state.value
internal fun setTrainerAnswer(state: MutableState<String>, value: String) { state.value = value }
internal fun getTrainerEvaluation(state: MutableState<PushbackEvaluation?>) = state.value
internal fun setTrainerEvaluation(state: MutableState<PushbackEvaluation?>, value: PushbackEvaluation?) { state.value = value }
internal fun getManualMemory(state: MutableState<String>) = state.value
internal fun setManualMemory(state: MutableState<String>, value: String) { state.value = value }
internal fun getAiSettings(state: MutableState<AiSettings>) = state.value
internal fun setAiSettings(state: MutableState<AiSettings>, value: AiSettings) { state.value = value }
internal fun getAiKeyDraft(state: MutableState<String>) = state.value
internal fun setAiKeyDraft(state: MutableState<String>, value: String) { state.value = value }
internal fun getAiStatus(state: MutableState<String>) = state.value
internal fun setAiStatus(state: MutableState<String>, value: String) { state.value = value }
internal fun getAiBusy(state: MutableState<Boolean>) = state.value
internal fun setAiBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun getAiRefreshGeneration(state: MutableState<Int>) = state.value
internal fun setAiRefreshGeneration(state: MutableState<Int>, value: Int) { state.value = value }
