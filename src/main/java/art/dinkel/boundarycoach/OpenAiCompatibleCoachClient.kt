/*
 * Talks to the selected provider over plain HttpURLConnection. Every public call runs its work
 * through call, which moves it to the IO dispatcher and turns any exception into a failed Result.
 * chat builds a chat-completions body and pulls out the reply text, and loadModels parses the
 * model list. send performs the actual request for both. No state is kept between calls, and each
 * request opens and closes its own connection.
 */
package art.dinkel.boundarycoach

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * AiCoachClient over the OpenAI-compatible HTTP API of the settings' provider. The system property
 * [BASE_URL_PROPERTY], when set, replaces every provider's base URL (for a provider on this
 * machine); unset, the provider's own URL is used.
 */
class OpenAiCompatibleCoachClient : AiCoachClient {
    /**
     * The smoke test is an ordinary chat with fixed test prompts; any non-blank reply counts as
     * success.
     */
    override suspend fun smokeTest(settings: AiSettings, apiKey: String): Result<String> =
        call { chat(settings, apiKey, AiCoachPromptBuilder.SMOKE_TEST_SYSTEM_PROMPT, AiCoachPromptBuilder.SMOKE_TEST_USER_PROMPT) }

    /**
     * A null body makes send issue a GET to models; parsing runs inside call, so anything
     * parseProviderModels throws also becomes a failed Result.
     */
    override suspend fun loadModels(settings: AiSettings, apiKey: String): Result<List<String>> =
        call { AiModelCatalog.parseProviderModels(send(settings, apiKey, "models", body = null)) }

    override suspend fun refine(settings: AiSettings, apiKey: String, request: AiCoachRequest): Result<AiCoachResult> =
        call {
            val text = chat(settings, apiKey, AiCoachPromptBuilder.SYSTEM_PROMPT, AiCoachPromptBuilder.buildUserPrompt(request))
            // The result records the provider and model from the settings the request was sent
            // with.
            AiCoachResult(text, settings.provider, settings.model)
        }

    /**
     * Runs off the main thread. A failure keeps only its message, with secrets redacted, so no key
     * reaches the status line.
     */
    private suspend fun <T> call(block: () -> T): Result<T> = withContext(Dispatchers.IO) {
        // recoverCatching rethrows a new IOException that carries only the redacted message, or
        // the exception's class name when the message was null; the original cause is not
        // attached.
        runCatching(block).recoverCatching { throw IOException((it.message ?: it.javaClass.simpleName).redactSecrets()) }
    }

    private fun chat(settings: AiSettings, apiKey: String, system: String, user: String): String {
        // The body is assembled by hand; jsonEscape on each value keeps quotes, backslashes and
        // newlines in the prompts from breaking the JSON.
        val body = """{"model":"${settings.model.jsonEscape()}","messages":[""" +
            """{"role":"system","content":"${system.jsonEscape()}"},""" +
            """{"role":"user","content":"${user.jsonEscape()}"}]}"""
        val content = send(settings, apiKey, "chat/completions", body).extractOpenAiContent()
        // A reply with no content, or one extractOpenAiContent cannot read, counts as a failure
        // rather than an empty suggestion.
        if (content.isBlank()) throw IOException("Leere Antwort von ${settings.provider.label}.")
        return content
    }

    /** GET without a body, POST with a JSON body; an HTTP error becomes an exception with its body. */
    private fun send(settings: AiSettings, apiKey: String, path: String, body: String?): String {
        // A blank property counts as unset: ifBlank maps it to null, so the provider's own URL is
        // used.
        val base = System.getProperty(BASE_URL_PROPERTY)?.ifBlank { null } ?: settings.provider.baseUrl
        val connection = URL("${base.trimEnd('/')}/$path").openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            // The key is trimmed, so pasted whitespace never reaches the header.
            connection.setRequestProperty("Authorization", "Bearer ${apiKey.trim()}")
            connection.setRequestProperty("Accept", "application/json")
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            // Error statuses are read from errorStream, which can be null, in which case the text
            // is empty.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.use { String(it.readBytes(), Charsets.UTF_8) }.orEmpty()
            // Only the first 300 characters of the error body go into the message, which call then
            // redacts.
            if (code !in 200..299) throw IOException("HTTP $code von ${settings.provider.label}: ${text.take(300)}")
            return text
        } finally {
            // disconnect runs on success and on failure alike.
            connection.disconnect()
        }
    }

    companion object {
        const val BASE_URL_PROPERTY = "boundarycoach.ai.baseUrl"
        /**
         * Applied separately to connecting and to reading, so each phase may take up to 30 s.
         */
        private const val TIMEOUT_MS = 30_000
    }
}
