/*
 * Pairs a label with its text, both plain strings.
 */
package art.dinkel.boundarycoach

data class ScriptVariant(
    val label: String,
    val text: String,
)
