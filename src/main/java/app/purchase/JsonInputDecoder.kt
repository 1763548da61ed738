package app.purchase

import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder

interface JsonInputDecoder : Decoder, CompositeDecoder {
  fun json(): Json
  fun decodeJsonElement(): JsonElement
}
