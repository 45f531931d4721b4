/*
 * Shows the learned boundary memory. At the top are a self-model summary and a next practice step,
 * both derived from the items. Below them comes one card per item with its evidence count, then a
 * field for adding an entry by hand. Pinning and adding are reported through callbacks, and the
 * list itself is only displayed here.
 */
package art.dinkel.boundarycoach

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun MemorySection(
    items: List<BoundaryMemoryItem>,
    manualInput: String,
    onManualInputChange: (String) -> Unit,
    onAddManual: () -> Unit,
    onPin: (String) -> Unit,
) {
    // Derived again on every recomposition from the items passed in, so it always matches the
    // cards below.
    val selfModel = BoundarySelfModel.fromMemory(items)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(selfModel.summary, style = MaterialTheme.typography.titleSmall)
        Text(selfModel.nextPractice)
        // No filtering happens here: every item passed in gets a card.
        items.forEach { item ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text(item.title, style = MaterialTheme.typography.titleSmall)
                    // For example, category Schuld-Druck with evidenceCount 3 reads "Schuld-Druck
                    // · 3× erkannt".
                    Text("${item.category} · ${item.evidenceCount}× erkannt", style = MaterialTheme.typography.labelMedium)
                    Text(item.content)
                    // userEdited marks the person's own entry, which merges never overwrite.
                    if (item.userEdited) Text("Angepinnt", style = MaterialTheme.typography.labelMedium)
                    else TextButton({ onPin(item.id) }) { Text("Anpinnen") }
                }
            }
        }
        OutlinedTextField(manualInput, onManualInputChange, Modifier.fillMaxWidth(), label = { Text("Eigene Grenze notieren") })
        // Adding is enabled only for a non-blank note; this section does not clear the field
        // itself.
        Button(onAddManual, enabled = manualInput.isNotBlank()) { Text("Hinzufügen") }
    }
}
