/*
 * Tones a script can take, each with a German display label.
 */
package art.dinkel.boundarycoach

enum class BoundaryTone(val label: String) {
    GENTLE("sanft"),
    PROFESSIONAL("professionell"),
    DIRECT("direkt"),
}
