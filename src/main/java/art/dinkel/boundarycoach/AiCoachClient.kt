/*
 * Declares the suspend calls a remote coach backend offers, each reporting failure through Result
 * instead of throwing.
 */
package art.dinkel.boundarycoach

interface AiCoachClient {
    suspend fun smokeTest(settings: AiSettings, apiKey: String): Result<String>
    suspend fun loadModels(settings: AiSettings, apiKey: String): Result<List<String>>
    suspend fun refine(settings: AiSettings, apiKey: String, request: AiCoachRequest): Result<AiCoachResult>
}
