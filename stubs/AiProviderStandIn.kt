/*
 * Unlike the real OpenAI-compatible providers, it ignores every request field except model and
 * messages, including stream, so it never streams. Its chat reply carries only model and choices,
 * without the id, created or usage fields those services return, and its model list has no owner
 * or creation data.
 */
package art.dinkel.boundarycoach

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * STAND-IN for the remote OpenAI-compatible AI providers (Groq and the others AiProvider lists),
 * which cannot be reached here. A small HTTP server on this machine's loopback address:
 * `GET {baseUrl}/models` lists the model ids it was started with, `POST {baseUrl}/chat/completions`
 * answers with a reply built from the request (the model and the user message's lines). A Bearer
 * key it was not started with gets HTTP 401, an unknown model 404, each with a JSON error.
 * Point the app at it with the system property OpenAiCompatibleCoachClient.BASE_URL_PROPERTY.
 */
class AiProviderStandIn(private val models: List<String>, private val keys: Set<String>) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String get() = "http://${server.address.address.hostAddress}:${server.address.port}/v1"

    init {
        server.createContext("/v1/", ::handle)
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) = exchange.use {
        val key = it.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ").trim()
        val path = it.requestURI.path
        when {
            key !in keys -> respond(it, 401, error("Incorrect API key provided: $key", "invalid_api_key"))
            it.requestMethod == "GET" && path.endsWith("/models") ->
                respond(it, 200, JSONObject().put("object", "list").put("data", JSONArray(models.map { id -> JSONObject().put("id", id).put("object", "model") })))
            it.requestMethod == "POST" && path.endsWith("/chat/completions") -> chat(it, JSONObject(it.requestBody.readBytes().toString(Charsets.UTF_8)))
            else -> respond(it, 404, error("Unknown endpoint: ${it.requestMethod} $path", "not_found"))
        }
    }

    private fun chat(exchange: HttpExchange, request: JSONObject) {
        val model = request.optString("model")
        if (model !in models) return respond(exchange, 404, error("The model `$model` does not exist", "model_not_found"))
        val messages = request.getJSONArray("messages")
        val user = (0 until messages.length()).map(messages::getJSONObject).last { it.optString("role") == "user" }.optString("content")
        val reply = "$model antwortet auf:\n" + user.lines().filter(String::isNotBlank).joinToString("\n") { "> ${it.trim()}" }
        val message = JSONObject().put("role", "assistant").put("content", reply)
        respond(exchange, 200, JSONObject().put("model", model).put("choices", JSONArray().put(JSONObject().put("index", 0).put("message", message))))
    }

    private fun error(message: String, code: String) = JSONObject().put("error", JSONObject().put("message", message).put("code", code))

    private fun respond(exchange: HttpExchange, status: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
