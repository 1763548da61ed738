package app.purchase

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/**
 * Reads back the data of a vote option that the feed cache stores as its JSON text (VoteOption.data, written by
 * HandleMessageVotes); the host hands it out as `adapter()`. Stored "null" reads as no data.
 */
class CtJTFWvyUXOL69u0JV7AEdFGB(private val json: Json) {
    fun a770qySXstLd7wbQ(value: String): JsonElement? =
        json.parseToJsonElement(value).takeUnless { it is JsonNull }
}
