/*
 * Input for the prompt builder: boundary request, local script result and pressure line.
 */
package art.dinkel.boundarycoach

data class AiCoachRequest(
    val boundaryRequest: BoundaryRequest,
    val localResult: BoundaryScriptResult,
    val pressureLine: String
)
