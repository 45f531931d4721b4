/*
 * Small string helpers: escaping text for a JSON string literal, pulling the first content string
 * out of a JSON body, masking sk- tokens, and Base64 conversion without line wrapping.
 */
package art.dinkel.boundarycoach

import android.util.Base64

/**
 * Only backslash, quote, newline, carriage return and tab are escaped, and every other char is
 * copied as is.
 */
internal fun String.jsonEscape(): String = buildString {
    this@jsonEscape.forEach { char ->
        when (char) {
            '\\' -> append("\\\\")
            '"' -> append("\\\"")
            '\n' -> append("\\n")
            '\r' -> append("\\r")
            '\t' -> append("\\t")
            else -> append(char)
        }
    }
}

// Reads the first "content" string value from a JSON body without a full parser.
internal fun String.extractOpenAiContent(): String {
    val marker = "\"content\""
    val start = indexOf(marker)
    if (start < 0) return ""
    val colon = indexOf(':', start)
    if (colon < 0) return ""
    val firstQuote = indexOf('"', colon + 1)
    if (firstQuote < 0) return ""
    val out = StringBuilder()
    var escaping = false
    // Reads until an unescaped quote and decodes backslash escapes along the way; with no closing
    // quote, the rest of the body is returned.
    for (index in firstQuote + 1 until length) {
        val char = this[index]
        if (escaping) {
            out.append(
                when (char) {
                    'n' -> '\n'
                    'r' -> '\r'
                    't' -> '\t'
                    '"' -> '"'
                    '\\' -> '\\'
                    else -> char
                },
            )
            escaping = false
        } else if (char == '\\') {
            escaping = true
        } else if (char == '"') {
            break
        } else {
            out.append(char)
        }
    }
    return out.toString().trim()
}

/**
 * Any sk- followed by 8 or more letters, digits, underscores or hyphens is masked.
 */
internal fun String.redactSecrets(): String =
    replace(Regex("sk-[A-Za-z0-9_\\-]{8,}"), "sk-…redacted")

internal fun ByteArray.toBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)

internal fun String.fromBase64(): ByteArray = Base64.decode(this, Base64.NO_WRAP)
