/*
 * Persists memory items in private SharedPreferences as one string, with one escaped line per item
 * and '|' between its nine fields. save encodes and joins the items, while load splits lines and
 * fields, unescapes them and rebuilds items, dropping lines with fewer than nine fields. Escaping
 * turns backslash, '|' and newline into two-character sequences, so field text never breaks a line
 * or field boundary.
 */
package art.dinkel.boundarycoach

import android.content.Context
import android.content.SharedPreferences

class BoundaryMemoryStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("boundary_memory", Context.MODE_PRIVATE)

    fun load(): List<BoundaryMemoryItem> {
        return (prefs.getString(KEY_MEMORY, "") ?: "")
            .lineSequence()
            .filter { it.isNotBlank() }
            .mapNotNull { decodeItem(it) }
            .toList()
    }

    fun save(items: List<BoundaryMemoryItem>) {
        // apply() writes asynchronously; the whole list replaces the previous value.
        prefs.edit().putString(KEY_MEMORY, items.joinToString("\n") { encodeItem(it) }).apply()
    }

    // One item per line, fields separated by '|'.
    private fun encodeItem(item: BoundaryMemoryItem): String {
        return listOf(
            item.id,
            item.category,
            item.title,
            item.content,
            item.evidenceCount.toString(),
            item.userEdited.toString(),
            item.archived.toString(),
            item.changedAt.toString(),
            item.isNew.toString()
        ).joinToString("|") { escape(it) }
    }

    private fun decodeItem(line: String): BoundaryMemoryItem? {
        val parts = splitEscaped(line)
        // Fields beyond nine are ignored; unparsable numbers or booleans fall back to defaults
        // rather than dropping the item, and isNew falls back to false.
        if (parts.size < 9) return null
        return BoundaryMemoryItem(
            id = parts[0],
            category = parts[1],
            title = parts[2],
            content = parts[3],
            evidenceCount = parts[4].toIntOrNull() ?: 1,
            userEdited = parts[5].toBooleanStrictOrNull() ?: false,
            archived = parts[6].toBooleanStrictOrNull() ?: false,
            changedAt = parts[7].toLongOrNull() ?: System.currentTimeMillis(),
            isNew = parts[8].toBooleanStrictOrNull() ?: false
        )
    }

    /**
     * Backslashes must be doubled first, or the ones added for '|' and newline would be doubled
     * too; e.g. "a|b" becomes "a\pb".
     */
    private fun escape(value: String): String = value.replace("\\", "\\\\").replace("|", "\\p").replace("\n", "\\n")

    private fun unescape(value: String): String {
        val out = StringBuilder()
        var escaping = false
        value.forEach { c ->
            if (!escaping) {
                if (c == '\\') escaping = true else out.append(c)
            } else {
                out.append(when (c) {
                    'p' -> '|'
                    'n' -> '\n'
                    '\\' -> '\\'
                    else -> c
                })
                escaping = false
            }
        }
        // A trailing lone backslash is kept literally.
        if (escaping) out.append('\\')
        return out.toString()
    }

    // Splits on unescaped '|' and keeps escape sequences intact for unescape().
    private fun splitEscaped(line: String): List<String> {
        val parts = mutableListOf<String>()
        val current = StringBuilder()
        var escaping = false
        line.forEach { c ->
            when {
                escaping -> {
                    // Re-emits the escape pair verbatim, so an escaped '|' is not taken as a
                    // separator and unescape() decodes it later.
                    current.append('\\').append(c)
                    escaping = false
                }
                c == '\\' -> escaping = true
                c == '|' -> {
                    parts += unescape(current.toString())
                    current.clear()
                }
                else -> current.append(c)
            }
        }
        if (escaping) current.append('\\')
        // The last field has no trailing separator, so it is flushed here; an empty line still
        // yields one field.
        parts += unescape(current.toString())
        return parts
    }

    private companion object {
        const val KEY_MEMORY = "items"
    }
}
