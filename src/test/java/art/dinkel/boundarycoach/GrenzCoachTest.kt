/*
 * Drives the app end to end through its Compose UI under Robolectric, with MainActivity launched
 * by ActivityScenario and a local AiProviderStandIn server answering the AI calls. setUp installs
 * the fake keystore, points the client at the server through a system property and launches the
 * activity. start() can be called again mid-test to close and relaunch it, which is how the tests
 * check that data survives a restart. All lookups go through one lazy home list: open() scrolls to
 * a section card, onPage() scrolls past the cards to the open page, and click, type and shows
 * build on onPage. Texts that arrive over the network are awaited with waitFor.
 */
package art.dinkel.boundarycoach

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the app does, each from its start as a person uses it, against the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner::class)
class GrenzCoachTest {
    /**
     * An empty rule, because ActivityScenario launches the activity and the rule only finds its
     * composition.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Two models and exactly one accepted key, so only KEY passes and any other key gets HTTP 401.
     */
    private val provider = AiProviderStandIn(listOf("standin-small", "standin-large"), setOf(KEY))
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Null until the first start(); start() replaces it on every relaunch.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun setUp() {
        // Installed before the activity launches, so whatever the activity does on start already
        // sees it.
        FakeAndroidKeyStore.install()
        // Set before start(), so the client the activity uses reaches the local server from the
        // first request.
        System.setProperty(OpenAiCompatibleCoachClient.BASE_URL_PROPERTY, provider.baseUrl)
        start()
    }

    @After
    fun tearDown() {
        // The activity closes before the server stops, and the property is cleared last so it
        // cannot leak into the next test.
        scenario?.close()
        provider.close()
        System.clearProperty(OpenAiCompatibleCoachClient.BASE_URL_PROPERTY)
    }

    private fun start() {
        // Closing the old activity first makes a mid-test call act as an app restart, so the new
        // activity only sees what was persisted.
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Scrolls the home list to the section's card and chooses it. */
    private fun open(section: AppSection) {
        // Item 0 comes before the cards, so a card's index is its position in primaryOrder plus
        // one; AI, fourth in the order asserted below, is index 1 + 3 = 4.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(1 + AppSection.primaryOrder().indexOf(section))
        // Takes the first of the nodes with that label, because onAllNodesWithText allows more
        // than one match.
        compose.onAllNodesWithText(section.label)[0].performClick()
    }

    /** Scrolls the home list to the page below the cards, then to the node; fails when it is not there. */
    private fun onPage(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        // Index entries.size + 1 counts item 0 and one card per AppSection entry, which reaches
        // the item after them.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(AppSection.entries.size + 1)
        // performScrollTo fails when no node matches, so every helper built on this also asserts
        // that the text is present.
        return compose.onNodeWithText(text, substring).performScrollTo()
    }

    private fun click(text: String) = onPage(text).performClick()
    /**
     * performTextReplacement replaces the whole field, so typing again does not append to the
     * earlier text.
     */
    private fun type(label: String, text: String) = onPage(label).performTextReplacement(text)
    private fun shows(text: String, substring: Boolean = false) = onPage(text, substring)
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun saveKey(key: String) {
        open(AppSection.AI)
        type("API-Key", key)
        click("Key speichern")
    }

    @Test
    fun startShowsTheFiveSectionsAndEachOpensItsPage() {
        compose.onNodeWithText("GrenzCoach").assertExists()
        val pages = mapOf(
            AppSection.SAY_NO to "Wer fragt?",
            AppSection.PUSHBACK to "Deine Antwort",
            AppSection.MEMORY to "Eigene Grenze notieren",
            AppSection.AI to "API-Key",
            AppSection.PRACTICE to "Versuch speichern",
        )
        // Makes sure the map covers every primary section, in the order the cards appear.
        assertEquals(AppSection.primaryOrder(), pages.keys.toList())
        pages.forEach { (section, page) ->
            open(section)
            compose.onNodeWithText(section.description).assertExists()
            shows(page)
            // The other pages' marker texts must be absent, so only the chosen section's page is
            // composed.
            pages.values.filter { it != page }.forEach { compose.onNodeWithText(it).assertDoesNotExist() }
        }
    }

    @Test
    fun sayNoBuildsAnswersFromTheInput() {
        // No open() call comes first, so this test relies on the Say-No page being shown at start.
        type("Wer fragt?", "Mutter")
        type("Worum wird gebeten?", "am Wochenende helfen")
        click("direkt")
        click("Antwort erzeugen")
        shows("Jetzt klar ablehnen")
        shows("Ich kann am Wochenende helfen nicht übernehmen.")
        shows("Danke. Ich kann am Wochenende helfen diesmal nicht machen.")
        shows("Wenn Mutter mich wegen am Wochenende helfen fragt, dann sage ich: \"Ich kann am Wochenende helfen nicht übernehmen.\"")
        shows("Erkannte Grenze: Beziehungsangst")
        shows("Wahrscheinlich wichtig: Nähe ohne Selbstaufgabe")
        shows(BoundarySignal.RELATIONSHIP_FEAR.microBoundary)
        // Picking another option and generating again must change the suggested answer.
        click("Bedenkzeit nehmen")
        click("Antwort erzeugen")
        shows("Nicht sofort ja sagen: erst später entscheiden")
    }

    @Test
    fun keptPatternIsCountedAndSurvivesRestart() {
        type("Wer fragt?", "Mutter")
        click("Antwort erzeugen")
        click("Muster merken")
        // Two taps on Muster merken must be counted as two recognitions, which is the 2× checked
        // below.
        click("Muster merken")
        open(AppSection.MEMORY)
        shows("Beziehungsangst · 2× erkannt")
        start()
        open(AppSection.MEMORY)
        shows("Beziehungsangst · 2× erkannt")
        shows("Aktuelles Hauptmuster: Beziehungsangst", substring = true)
        shows("Übe heute: warm bleiben, aber nicht in eine Erklärungsschleife gehen.")
    }

    @Test
    fun pushbackTrainerEvaluatesAnswers() {
        open(AppSection.PUSHBACK)
        click("Rettungsdruck")
        shows("„Aber ich brauche dich jetzt.“")
        type("Deine Antwort", "Ich sehe, dass es dir wichtig ist. Ich mache das nicht.")
        click("Bewerten")
        shows("Bestanden")
        type("Deine Antwort", "Sorry, vielleicht geht es später doch.")
        compose.onNodeWithText("Bestanden").assertDoesNotExist()
        click("Bewerten")
        shows("Noch nicht")
        shows("Besser: Ich sehe, dass es dringend für dich ist. Ich kann es trotzdem nicht übernehmen.")
        // A 300-character input shows 220/220, so the field keeps at most 220 characters.
        type("Deine Antwort", "x".repeat(300))
        shows("220/220")
        click("Beispiel nutzen")
        shows("Bestanden")
    }

    @Test
    fun manualEntryAndPinSurviveRestartAndLaterMerges() {
        type("Wer fragt?", "Mutter")
        type("Worum wird gebeten?", "Umzug")
        click("Antwort erzeugen")
        click("Muster merken")
        open(AppSection.MEMORY)
        type("Eigene Grenze notieren", "Keine Anrufe nach 20 Uhr")
        click("Hinzufügen")
        click("Anpinnen")
        start()
        open(AppSection.MEMORY)
        shows("Keine Anrufe nach 20 Uhr")
        // Expects exactly two nodes with this text after the restart.
        compose.onAllNodesWithText("Angepinnt").assertCountEquals(2)
        open(AppSection.SAY_NO)
        type("Wer fragt?", "Mutter")
        type("Worum wird gebeten?", "Geld leihen")
        click("Antwort erzeugen")
        click("Muster merken")
        open(AppSection.MEMORY)
        shows("Wenn Mutter wegen Umzug fragt, ist wahrscheinlich wichtig: Nähe ohne Selbstaufgabe.")
        // After a second pattern is kept with the same person but a new request, the count shows
        // 1× and the sentence from the earlier request is still listed.
        shows("Beziehungsangst · 1× erkannt")
    }

    @Test
    fun keyIsStoredEncryptedShownMaskedAndDeletable() {
        saveKey(KEY)
        // The mask shows the first four and last four characters of KEY, here sk-s and 5678 out of
        // sk-standin-12345678.
        shows("Gespeicherter Key: sk-s…5678")
        assertEquals(KEY, AiKeyVault(context).load(AiProvider.GROQ))
        // Neither preferences file may contain the plain key anywhere, so the stored form must
        // differ from the input.
        listOf("ai_key_vault", "ai_settings").forEach { name ->
            assertFalse(context.getSharedPreferences(name, Context.MODE_PRIVATE).all.values.any { "$it".contains(KEY) })
        }
        // Waits for the check to finish before the restart, so the relaunched activity shows the
        // tested state.
        waitFor("KI bereit")
        start()
        open(AppSection.AI)
        shows("Gespeicherter Key: sk-s…5678")
        shows("KI bereit über Groq · standin-small")
        click("Key löschen")
        shows("Kein API-Key gespeichert", substring = true)
        assertFalse(AiKeyVault(context).hasKey(AiProvider.GROQ))
    }

    @Test
    fun savedKeyLoadsModelsAndTheSafeTestOpensTheGate() {
        saveKey(KEY)
        waitFor("KI bereit über Groq · standin-small")
        assertTrue(AiSettingsStore(context).load().tested)
        // Choosing the other model clears the tested state until Neu laden runs the check again.
        click("standin-large")
        shows("Provider/Modell noch nicht getestet", substring = true)
        click("Neu laden")
        waitFor("KI bereit über Groq · standin-large")
    }

    @Test
    fun wrongKeyShowsARedactedErrorAndTheGateStaysClosed() {
        saveKey("sk-wrong-key-99999999")
        waitFor("Modelle konnten nicht geladen werden")
        shows("HTTP 401", substring = true)
        // The server's 401 message quotes the key it received, so this asserts the app never
        // displays that part of the key.
        compose.onAllNodesWithText("99999999", substring = true).assertCountEquals(0)
        // With the check failed, a coaching request stays blocked and shows the not-tested notice.
        click("KI-Feinschliff anfragen")
        shows("Provider/Modell noch nicht getestet", substring = true)
    }

    @Test
    fun coachingRefinesTheLocalAnswerThroughTheProvider() {
        type("Wer fragt?", "Chef")
        type("Worum wird gebeten?", "Überstunden am Freitag")
        click("Antwort erzeugen")
        open(AppSection.PUSHBACK)
        click("Rettungsdruck")
        saveKey(KEY)
        waitFor("KI bereit")
        click("KI-Feinschliff anfragen")
        // The server echoes each non-blank prompt line prefixed with "> ", so the lines below show
        // what the app put into the prompt, such as "- Wer fragt: Chef".
        waitFor("standin-small antwortet auf:")
        shows("> - Wer fragt: Chef", substring = true)
        shows("> - Lokaler Satz: Ich kann Überstunden am Freitag nicht übernehmen.", substring = true)
        shows("> - Drucksatz zum Üben: Aber ich brauche dich jetzt.", substring = true)
        shows("Groq · standin-small")
    }

    @Test
    fun practiceLogCountsAttemptsAndGuiltChange() {
        open(AppSection.PRACTICE)
        click("Vor dem Antworten pausiert")
        click("Nein gesagt")
        type("Schuldgefühl vorher (0–10)", "7")
        type("Schuldgefühl nachher (0–10)", "4")
        click("Versuch speichern")
        click("Zu viel erklärt")
        type("Schuldgefühl vorher (0–10)", "5")
        type("Schuldgefühl nachher (0–10)", "3")
        click("Versuch speichern")
        shows("Pausen: 1 · Klare Neins: 1 · Ohne Rechtfertigung: 1")
        // The change is summed over both attempts: (4 − 7) + (3 − 5) = −3 + −2 = −5.
        shows("Schuld-Veränderung: -5")
    }

    @Test
    fun refreshOvertakenByALaterChangeIsNotApplied() {
        val requested = AiSettings()
        val settings = mutableStateOf(requested)
        // The current generation is 2, so a refresh started as generation 1 counts as overtaken.
        val generation = mutableStateOf(2)
        val busy = mutableStateOf(true)
        val status = mutableStateOf("läuft")
        val saved = mutableListOf<AiSettings>()
        val client = OpenAiCompatibleCoachClient()
        // Run with generation 1, the result must be dropped: settings stay as requested, status
        // and busy are unchanged and nothing is saved.
        runBlocking { refreshModels(client, requested, KEY, 1, { saved += it }, settings, generation, busy, status) }
        assertEquals(requested, settings.value)
        assertEquals(listOf("läuft", "true", "0"), listOf(status.value, "${busy.value}", "${saved.size}"))
        // Run with generation 2, the loaded models are applied, marked as tested, saved once and
        // busy is cleared.
        runBlocking { refreshModels(client, requested, KEY, 2, { saved += it }, settings, generation, busy, status) }
        assertEquals(listOf("standin-small", "standin-large"), settings.value.availableModels)
        assertTrue(settings.value.tested)
        assertEquals(listOf(settings.value), saved)
        assertFalse(busy.value)
    }

    private companion object {
        const val KEY = "sk-standin-12345678"
    }
}
