/*
 * Trainer page for answering a pushback line. The user picks a scenario, reads its numbered steps
 * and types an answer, then asks for an evaluation or fills in the example. The page holds no
 * state: scenario, answer and evaluation all come from the caller. The verdict, feedback and
 * improved answer are shown once an evaluation exists.
 */
package art.dinkel.boundarycoach

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
fun PushbackTrainerSection(
    scenario: PushbackScenario,
    answer: String,
    evaluation: PushbackEvaluation?,
    onScenarioSelected: (PushbackScenario) -> Unit,
    onAnswerChange: (String) -> Unit,
    onUseExample: () -> Unit,
    onEvaluate: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Chips cover every scenario in the catalog, labelled by title.
        ChoiceChips(PushbackScenarioCatalog.scenarios, scenario, { it.title }, onScenarioSelected)
        Text("„${scenario.pushback}“", style = MaterialTheme.typography.titleMedium)
        // Steps are numbered from 1, in list order.
        scenario.steps.forEachIndexed { index, step -> Text("${index + 1}. ${step.label}: ${step.instruction}") }
        // The counter under the field shows the current length against 220 as the user types.
        OutlinedTextField(
            answer,
            onAnswerChange,
            Modifier.fillMaxWidth(),
            label = { Text("Deine Antwort") },
            supportingText = { Text("${answer.length}/220") },
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Evaluate is always enabled, even for an empty answer.
            Button(onEvaluate) { Text("Bewerten") }
            OutlinedButton(onUseExample) { Text("Beispiel nutzen") }
        }
        // The result block appears only once an evaluation is set; passed picks both the word and
        // its color.
        evaluation?.let {
            Text(
                if (it.passed) "Bestanden" else "Noch nicht",
                color = if (it.passed) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(it.feedback)
            Text("Besser: ${it.improvedAnswer}")
        }
    }
}
