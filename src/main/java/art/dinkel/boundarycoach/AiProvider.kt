/*
 * Lists the two selectable providers, each with the label shown, its fallback model and the API
 * root that requests are built on.
 */
package art.dinkel.boundarycoach

/**
 * OpenAI-compatible providers. Stored settings and vault entries use the constant name, label is
 * what the app shows, and baseUrl is the API root that /models and /chat/completions hang off.
 */
enum class AiProvider(val label: String, val defaultModel: String, val baseUrl: String) {
    GROQ("Groq", "llama-3.1-8b-instant", "https://api.groq.com/openai/v1"),
    OPENAI("OpenAI", "gpt-4o-mini", "https://api.openai.com/v1"),
}
