/*
 * Launches MainActivity once under Robolectric with native graphics on a 411×914 dp screen, with
 * the fake keystore installed and the AI client pointed at a local AiProviderStandIn. It waits for
 * the UI to settle, walks every semantics tree printing each text, with editable text in brackets,
 * and draws the window into a PNG. The server accepts no key and lists only Groq's default model.
 */
package art.dinkel.boundarycoach

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start here: launches the real MainActivity under Robolectric with both stand-ins from
 * stubs/ in place, prints the texts the screen shows and writes target/grenzcoach-start.png.
 * Run it with the README's start command (its name matches none of Surefire's test patterns).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp")
class StartApp {
    /**
     * An empty rule, because ActivityScenario launches the activity and the rule only reads its
     * semantics.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        FakeAndroidKeyStore.install()
        // An empty key set means any request that reaches the server gets HTTP 401.
        AiProviderStandIn(listOf(AiProvider.GROQ.defaultModel), emptySet()).use { provider ->
            System.setProperty(OpenAiCompatibleCoachClient.BASE_URL_PROPERTY, provider.baseUrl)
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                compose.waitForIdle()
                println("---- GrenzCoach: screen ----")
                // The unmerged tree keeps texts that merging would fold into a parent, so every
                // visible text is printed.
                compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::printTexts)
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    // The bitmap takes the decor view's laid-out size, so the window must be laid
                    // out before this runs.
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    // A relative path, resolved against the working directory the test runs in.
                    val file = File("target/grenzcoach-start.png")
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("---- screenshot: ${file.absolutePath} ----")
                }
            }
            System.clearProperty(OpenAiCompatibleCoachClient.BASE_URL_PROPERTY)
        }
    }

    private fun printTexts(node: SemanticsNode) {
        // Editable text is bracketed to tell field contents apart from labels.
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("[${it.text}]") }
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.children.forEach(::printTexts)
    }
}
