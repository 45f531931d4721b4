/*
 * Three boundary intents, each carrying a fixed German label string.
 */
package art.dinkel.boundarycoach

enum class BoundaryIntent(val label: String) {
    DECLINE("Nein sagen"),
    DELAY("Bedenkzeit nehmen"),
    NEGOTIATE("Bedingung setzen")
}
