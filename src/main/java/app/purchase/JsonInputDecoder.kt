/*
 * A kotlinx Decoder that is also a CompositeDecoder, exposing its Json instance and decoding raw
 * JsonElements.
 */
package app.purchase

import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

interface JsonInputDecoder : Decoder, CompositeDecoder {
  fun json(): Json
  fun decodeJsonElement(): JsonElement
}
