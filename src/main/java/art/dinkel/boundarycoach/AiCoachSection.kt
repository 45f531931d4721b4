/*
 * Stateless Compose form for the AI coach. It draws provider and model choices, the key field, the
 * model actions and the latest AI suggestion from the values passed in. Every user action is
 * reported through a callback, and nothing is changed here. While busy, the refresh, reload and
 * request buttons are disabled, so only one AI action can be started from this form at a time.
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * The typed key is shown hidden and cleared once saved; afterwards only its masked preview shows.
 */
@Composable
fun AiCoachSection(
    settings: AiSettings,
    apiKeyInput: String,
    statusMessage: String,
    result: AiCoachResult?,
    busy: Boolean,
    hasStoredKey: Boolean,
    onProviderChange: (AiProvider) -> Unit,
    onModelChange: (String) -> Unit,
    onApiKeyInputChange: (String) -> Unit,
    onSaveKey: () -> Unit,
    onDeleteKey: () -> Unit,
    onRefreshModels: () -> Unit,
    onReloadModels: () -> Unit,
    onRequestCoach: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Anbieter", style = MaterialTheme.typography.labelLarge)
        // One chip for every AiProvider entry, in declaration order; the chip matching the
        // settings' provider is marked.
        ChoiceChips(AiProvider.entries, settings.provider, { it.label }, onProviderChange)
        Text("Modell", style = MaterialTheme.typography.labelLarge)
        // Model chips come from the loaded list; when the model is typed into the field below and
        // is not in that list, no chip is marked.
        ChoiceChips(settings.availableModels, settings.model, { it }, onModelChange)
        // The free-text field and the chips share onModelChange, so a typed ID replaces the
        // selection exactly as a chip tap does.
        OutlinedTextField(settings.model, onModelChange, Modifier.fillMaxWidth(), label = { Text("Modell-ID") }, singleLine = true)
        OutlinedTextField(
            apiKeyInput,
            onApiKeyInputChange,
            Modifier.fillMaxWidth(),
            label = { Text("API-Key") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
        )
        // The preview line appears only when keyPreview is not blank.
        if (settings.keyPreview.isNotBlank()) Text("Gespeicherter Key: ${settings.keyPreview}")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Saving needs a non-blank draft; deleting needs hasStoredKey, which the caller
            // reports for the current provider.
            Button(onSaveKey, enabled = apiKeyInput.isNotBlank()) { Text("Key speichern") }
            OutlinedButton(onDeleteKey, enabled = hasStoredKey) { Text("Key löschen") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both model actions are blocked while busy.
            OutlinedButton(onRefreshModels, enabled = !busy) { Text("Modelle aktualisieren") }
            OutlinedButton(onReloadModels, enabled = !busy) { Text("Neu laden") }
        }
        Text(statusMessage, style = MaterialTheme.typography.bodySmall)
        if (busy) Text("Bitte warten…", color = MaterialTheme.colorScheme.primary)
        Button(onRequestCoach, enabled = !busy) { Text("KI-Feinschliff anfragen") }
        // Nothing is drawn until an AI result is set.
        result?.let {
            Text("${it.usedProvider.label} · ${it.model}", style = MaterialTheme.typography.labelLarge)
            Text(it.text)
        }
    }
}
