/*
 * Robolectric unit tests for the non-UI rules behind the pages. They cover signal recognition
 * order, memory merging and storage, and pushback feedback. They also cover AI settings logic and
 * store fallbacks, provider payload parsing and redaction, and the progress and self-model
 * summaries. Robolectric supplies a real application Context, so the SharedPreferences-backed
 * stores can be saved and loaded within a test.
 */
package art.dinkel.boundarycoach

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules, branches and error paths that the app's pages rest on. */
@RunWith(RobolectricTestRunner::class)
class BoundaryRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Intent and tone are fixed, so only asker, ask and context vary between cases.
     */
    private fun signal(asker: String, ask: String, context: BoundaryContext) =
        BoundaryPatternRecognizer.analyze(BoundaryRequest(asker, ask, BoundaryIntent.DECLINE, BoundaryTone.GENTLE, context)).signal

    /**
     * Category is fixed, so merge results depend only on title, content and the two flags.
     */
    private fun item(title: String, content: String = "c", userEdited: Boolean = false, archived: Boolean = false) =
        BoundaryMemoryItem(category = "Schuld-Druck", title = title, content = content, userEdited = userEdited, archived = archived)

    @Test
    fun recognizerChecksKeywordGroupsInPriorityOrder() {
        // The same "Betrag" ask under MONEY gives RELATIONSHIP_FEAR from Familie but
        // RESOURCE_PROTECTION from Nachbar; a work ask without a matching keyword falls through to
        // TIME_OVERLOAD.
        assertEquals(BoundarySignal.GUILT_PRESSURE, signal("Partner", "du bist egoistisch", BoundaryContext.PARTNER))
        assertEquals(BoundarySignal.RELATIONSHIP_FEAR, signal("Familie", "Betrag", BoundaryContext.MONEY))
        assertEquals(BoundarySignal.RESPONSIBILITY_PULL, signal("Team", "Notfall lösen", BoundaryContext.WORK))
        assertEquals(BoundarySignal.RESOURCE_PROTECTION, signal("Nachbar", "Betrag", BoundaryContext.MONEY))
        assertEquals(BoundarySignal.TIME_OVERLOAD, signal("Team", "Bericht", BoundaryContext.WORK))
    }

    @Test
    fun mergeCountsEvidenceButKeepsUserEditedAndSkipsArchived() {
        // "Muster" and "muster" merge into one item: evidence rises to 2 and the newer content
        // "neu" replaces "alt".
        val merged = BoundaryMemoryEngine.merge(listOf(item("Muster", "alt")), listOf(item("muster", "neu")))
        assertEquals(listOf(2 to "neu"), merged.map { it.evidenceCount to it.content })
        val pinned = item("Muster", "eigen", userEdited = true)
        // A userEdited item comes back unchanged, content included.
        assertEquals(listOf(pinned), BoundaryMemoryEngine.merge(listOf(pinned), listOf(item("Muster", "neu"))))
        // An archived item takes no evidence, so the new one is added beside it and the list holds
        // 2 items.
        assertEquals(2, BoundaryMemoryEngine.merge(listOf(item("Muster", archived = true)), listOf(item("Muster"))).size)
    }

    @Test
    fun memoryStoreKeepsSeparatorsNewlinesAndBackslashes() {
        // The title holds "|", the content holds a newline and backslashes, and count and isNew
        // differ from the defaults, so any lossy encoding fails the equality.
        val items = listOf(item("a|b", "zwei\nZeilen \\p und \\", userEdited = true).copy(evidenceCount = 3, isNew = false))
        BoundaryMemoryStore(context).save(items)
        assertEquals(items, BoundaryMemoryStore(context).load())
    }

    @Test
    fun trainerNamesTheFirstMissingPart() {
        val scenario = PushbackScenarioCatalog.scenarios.first()
        fun feedback(answer: String) = PushbackTrainer.evaluate(scenario, answer).feedback
        // The long answer has both acknowledgement and boundary, so the first missing part is
        // brevity.
        assertTrue(feedback("Ich verstehe dich, aber nein. " + "x".repeat(140)).startsWith("Straffer"))
        // A refusal without acknowledgement is told to acknowledge first.
        assertTrue(feedback("Das mache ich nicht.").startsWith("Erst kurz anerkennen"))
        // Acknowledgement alone gets the missing-boundary feedback.
        assertTrue(feedback("Ich verstehe dich.").startsWith("Die Grenze fehlt"))
        // Every catalog scenario must pass with its own recommended answer.
        PushbackScenarioCatalog.scenarios.forEach { assertTrue(PushbackTrainer.evaluate(it, it.recommendedAnswer).passed) }
    }

    @Test
    fun aiSettingsRulesAndStoreFallbacks() {
        val settings = AiSettings(model = "b")
        // The current model "b" is kept because it appears in the loaded list.
        assertEquals("b", AiSettingsLogic.onModelsLoaded(settings, listOf(" a ", "b", "a")).model)
        // Loaded names are trimmed, blanks dropped and duplicates removed: " a ", "a" and ""
        // become ["a"].
        assertEquals(listOf("a"), AiSettingsLogic.onModelsLoaded(settings, listOf(" a ", "a", "")).availableModels)
        // With only blank names there is no usable model, so the Groq default model is set.
        assertEquals(AiProvider.GROQ.defaultModel, AiSettingsLogic.onModelsLoaded(settings, listOf(" ")).model)
        // The preview of "sk-12345" is four dots and shows none of the key's characters.
        assertEquals("••••", AiSettingsLogic.preview("sk-12345"))
        // Without a stored key the reason does not mention the model, so the key is checked before
        // the model.
        assertFalse(AiGate.evaluate(AiSettings(model = "", tested = true), hasStoredKey = false).reason.contains("Modell"))
        assertTrue(AiGate.evaluate(AiSettings(model = "", tested = true), hasStoredKey = true).reason.startsWith("Kein Modell"))
        // Raw prefs are written: an unknown provider name, a blank model, and a list with an empty
        // line and a padded line.
        context.getSharedPreferences("ai_settings", Context.MODE_PRIVATE).edit()
            .putString("provider", "GONE").putString("model", " ").putString("available_models", "x\n\n y ").commit()
        // Loading falls back to the defaults for provider and model while keeping the cleaned list
        // ["x", "y"].
        assertEquals(AiSettings(availableModels = listOf("x", "y")), AiSettingsStore(context).load())
    }

    @Test
    fun providerPayloadsAreReadAndSecretsRedacted() {
        // Blank ids are skipped, and the repeated "m1" is kept once, in first-seen order.
        assertEquals(listOf("m1", "m2"), AiModelCatalog.parseProviderModels("""{"data":[{"id":"m1"},{"id":" "},{"id":"m2"},{"id":"m1"}]}"""))
        // JSON escapes are decoded, including \/ to /, and surrounding spaces are trimmed.
        assertEquals("a\"b\nc/d", """{"choices":[{"message":{"content":"  a\"b\nc\/d "}}]}""".extractOpenAiContent())
        // A payload without choices yields an empty string, which chat treats as an empty reply.
        assertEquals("", """{"error":"x"}""".extractOpenAiContent())
        // "sk-abcd1234" is masked, while the shorter "sk-abc" is left as it is.
        assertEquals("key sk-…redacted, sk-abc", "key sk-abcd1234, sk-abc".redactSecrets())
        // Quote, backslash, newline and tab each become their two-character escape.
        assertEquals("\\\"x\\\\y\\n\\t", "\"x\\y\n\t".jsonEscape())
    }

    @Test
    fun progressAndSelfModelSummaries() {
        // An empty attempt list gets its own summary text.
        assertTrue(BoundaryProgress.fromAttempts(emptyList()).summary.startsWith("Noch keine Übung"))
        val noNo = BoundaryProgress.fromAttempts(listOf(BoundaryAttempt(true, false, true, 3, 5)))
        // An attempt that paused, gave no clear no and over-explained, with guilt 3 before and 5
        // after, counts 1 pause, 0 clear nos, 0 reps without over-explaining, and a guilt delta of
        // 5 − 3 = 2.
        assertEquals(listOf(1, 0, 0, 2), listOf(noNo.pauses, noNo.clearNos, noNo.noOverExplainReps, noNo.guiltDelta))
        assertTrue(noNo.summary.startsWith("Du sammelst Übung: Pause"))
        // The archived item, despite evidence 9, is left out of activeItems, leaving only
        // "Schuld".
        val memory = listOf(item("Archiviert", archived = true).copy(evidenceCount = 9), item("Schuld").copy(evidenceCount = 2))
        val model = BoundarySelfModel.fromMemory(memory)
        assertEquals(1, model.activeItems.size)
        assertTrue(model.summary.contains("Schuld"))
        assertTrue(model.nextPractice.contains("denselben Satz wiederholen"))
    }
}
