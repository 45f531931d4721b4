/*
 * Self-check for practice attempts. Three checkboxes and two guilt scores are collected for one
 * attempt, saved as a BoundaryAttempt into a list, and then the form is reset. BoundaryProgress
 * totals that list for the lines below. Nothing is handed to a callback or store.
 */
package art.dinkel.boundarycoach

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * Records small attempts in its own remembered state and shows the progress over them.
 */
@Composable
fun PracticeSection() {
    // Attempts are appended with +, which creates a new list, so the state change is observed.
    var attempts by remember { mutableStateOf(listOf<BoundaryAttempt>()) }
    var paused by remember { mutableStateOf(false) }
    var saidNo by remember { mutableStateOf(false) }
    var overExplained by remember { mutableStateOf(false) }
    var guiltBefore by remember { mutableStateOf("") }
    var guiltAfter by remember { mutableStateOf("") }
    // Recomputed on each recomposition from the full list.
    val progress = BoundaryProgress.fromAttempts(attempts)

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        PracticeCheck("Vor dem Antworten pausiert", paused) { paused = it }
        PracticeCheck("Nein gesagt", saidNo) { saidNo = it }
        PracticeCheck("Zu viel erklärt", overExplained) { overExplained = it }
        GuiltField("Schuldgefühl vorher (0–10)", guiltBefore) { guiltBefore = it }
        GuiltField("Schuldgefühl nachher (0–10)", guiltAfter) { guiltAfter = it }
        Button({
            // Empty score fields become 0; GuiltField keeps at most two digits, so values up to 99
            // can arrive here despite the 0–10 label.
            attempts = attempts + BoundaryAttempt(paused, saidNo, overExplained, guiltBefore.toIntOrNull() ?: 0, guiltAfter.toIntOrNull() ?: 0)
            // All inputs are reset after saving, ready for the next attempt.
            paused = false
            saidNo = false
            overExplained = false
            guiltBefore = ""
            guiltAfter = ""
        }) { Text("Versuch speichern") }
        Text("Pausen: ${progress.pauses} · Klare Neins: ${progress.clearNos} · Ohne Rechtfertigung: ${progress.noOverExplainReps}")
        // %+d always prints a sign: a delta of 2 shows "+2", -3 shows "-3" and 0 shows "+0".
        Text("Schuld-Veränderung: ${"%+d".format(progress.guiltDelta)}")
        Text(progress.summary, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun PracticeCheck(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is toggleable with checkbox semantics; the Checkbox gets a null handler, so
    // each tap is handled once, by the row.
    Row(Modifier.toggleable(checked, role = Role.Checkbox, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, onCheckedChange = null)
        Text(label)
    }
}

@Composable
private fun GuiltField(label: String, value: String, onChange: (String) -> Unit) {
    // Input keeps digits only and is cut to two characters; for example, typing "1a23" leaves
    // "12".
    OutlinedTextField(
        value,
        { onChange(it.filter(Char::isDigit).take(2)) },
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
    )
}
