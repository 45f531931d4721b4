/*
 * Say-No page with fields and chip rows for who asks, what is asked, and the goal, tone and
 * context. A button generates scripts, and the generated scripts appear below it. Every input is
 * passed in, and every change goes out through its callback. Nothing here recomputes the result
 * when a field changes; the result shown is whatever was passed in.
 */
package art.dinkel.boundarycoach

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SayNoPage(
    asker: String,
    ask: String,
    intent: BoundaryIntent,
    tone: BoundaryTone,
    context: BoundaryContext,
    result: BoundaryScriptResult,
    onAskerChange: (String) -> Unit,
    onAskChange: (String) -> Unit,
    onIntentChange: (BoundaryIntent) -> Unit,
    onToneChange: (BoundaryTone) -> Unit,
    onContextChange: (BoundaryContext) -> Unit,
    onGenerate: () -> Unit,
    onSaveMemory: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(asker, onAskerChange, Modifier.fillMaxWidth(), label = { Text("Wer fragt?") })
        OutlinedTextField(ask, onAskChange, Modifier.fillMaxWidth(), label = { Text("Worum wird gebeten?") })
        Text("Ziel", style = MaterialTheme.typography.labelLarge)
        ChoiceChips(BoundaryIntent.entries, intent, { it.label }, onIntentChange)
        Text("Ton", style = MaterialTheme.typography.labelLarge)
        ChoiceChips(BoundaryTone.entries, tone, { it.label }, onToneChange)
        Text("Kontext", style = MaterialTheme.typography.labelLarge)
        ChoiceChips(BoundaryContext.entries, context, { it.label }, onContextChange)
        // Generating is always enabled, even with both text fields empty.
        Button(onGenerate) { Text("Antwort erzeugen") }

        // The primary action heads the result, followed by each variant's label and text.
        Text(result.primaryAction, style = MaterialTheme.typography.titleMedium)
        result.variants.forEach {
            Text(it.label, style = MaterialTheme.typography.labelLarge)
            Text(it.text)
        }
        Text("Wenn Druck kommt", style = MaterialTheme.typography.titleSmall)
        // Each pushback appears as its quoted trigger followed by the response.
        result.pushbackResponses.forEach { Text("„${it.trigger}“ – ${it.response}") }
        Text("Wenn-dann-Plan", style = MaterialTheme.typography.titleSmall)
        Text(result.ifThenPlan)
        // The insight part shows the recognised signal, the likely need, a body-cue prompt and a
        // protection line.
        Text("Erkannte Grenze: ${result.insight.signal.label}", style = MaterialTheme.typography.titleSmall)
        Text("Wahrscheinlich wichtig: ${result.insight.likelyNeed}")
        Text(result.insight.bodyCuePrompt)
        Text(result.insight.protectionLine)
        // onSaveMemory takes no arguments; what gets saved is decided by the caller.
        OutlinedButton(onSaveMemory) { Text("Muster merken") }
        // The safety note closes the page in small type.
        Text(result.safetyNote, style = MaterialTheme.typography.bodySmall)
    }
}
