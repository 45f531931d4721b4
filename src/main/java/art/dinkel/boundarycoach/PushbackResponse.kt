/*
 * Pairs a trigger string with its response string.
 */
package art.dinkel.boundarycoach

data class PushbackResponse(
    val trigger: String,
    val response: String,
)
