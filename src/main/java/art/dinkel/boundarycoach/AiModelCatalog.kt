/*
 * Pulls model ids out of a JSON payload by regex, trimming them and dropping blanks and duplicates
 * while keeping first-seen order.
 */
package art.dinkel.boundarycoach

object AiModelCatalog {
    fun parseProviderModels(payload: String): List<String> {
        val idPattern = Regex("\"id\"\\s*:\\s*\"([^\"]+)\"")
        return idPattern.findAll(payload)
            .map { it.groupValues[1].trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .toList()
    }
}
