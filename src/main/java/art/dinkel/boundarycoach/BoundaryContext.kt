/*
 * A fixed set of contexts, each carrying a display label.
 */
package art.dinkel.boundarycoach

enum class BoundaryContext(val label: String) {
    WORK("Arbeit"),
    FAMILY("Familie"),
    FRIENDS("Freunde"),
    PARTNER("Beziehung"),
    MONEY("Geld"),
    TIME("Zeit"),
}
