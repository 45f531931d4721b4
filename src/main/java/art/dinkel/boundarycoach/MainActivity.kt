/*
 * Starts the app's single screen: it blocks screenshots, builds the memory store, settings store,
 * key vault and coach client, then passes their loaded values and callbacks to the
 * BoundaryCoachApp composable.
 */
package art.dinkel.boundarycoach

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keep the screen content out of screenshots and the Recents thumbnail.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // These helpers are built again each time onCreate runs, so stored memories and settings
        // are reloaded then.
        val memoryStore = BoundaryMemoryStore(this)
        val aiSettingsStore = AiSettingsStore(this)
        val keyVault = AiKeyVault(this)
        val coachClient = OpenAiCompatibleCoachClient()
        setContent {
            // The key is passed only as vault function references, so it is read when loadAiKey is
            // called.
            BoundaryCoachApp(
                initialMemories = memoryStore.load(),
                onSaveMemories = memoryStore::save,
                initialAiSettings = aiSettingsStore.load(),
                hasStoredAiKey = keyVault::hasKey,
                onSaveAiSettings = aiSettingsStore::save,
                onSaveAiKey = keyVault::save,
                onDeleteAiKey = keyVault::delete,
                loadAiKey = keyVault::load,
                coachClient = coachClient
            )
        }
    }
}
