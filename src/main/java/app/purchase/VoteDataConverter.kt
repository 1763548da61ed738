package app.purchase

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/**
 * Reads back the data of a vote option that the feed cache stores as its JSON text (VoteOption.data, written by
 * HandleMessageVotes); the host hands it out as `adapter()`. Stored "null" reads as no data.
 */
class VoteDataConverter(private val json: Json) {
    fun toJsonElement(value: String): JsonElement? =
        json.parseToJsonElement(value).takeUnless { it is JsonNull }
}
