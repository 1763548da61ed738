/*
 * Encodes values to JSON strings and decodes them back with kotlinx.serialization strategies,
 * using streaming encoder and decoder classes and the serializers module from its JsonConf. The
 * Default companion is a codec with a default configuration, so JsonCodec can be called directly.
 */
package app.purchase

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.modules.SerializersModule

sealed class JsonCodec(val config: JsonConf) {
  companion object Default : JsonCodec(config = JsonConf())

  open val serializersModule: SerializersModule
    get() = config.serializersModule

  fun <T> encodeToString(serializer: SerializationStrategy<T>, value: T): String {
    val result = StringBuilder()
    // Starts in object mode, with one empty encoder slot per write mode.
    StreamingJsonEncoder(result, this, WriteMode.OBJ, arrayOfNulls<JsonEncoder>(WriteMode.values().size))
      .encodeSerializableValue(serializer, value)
    return result.toString()
  }

  fun parseElement(string: String): JsonElement {
    return decodeFromString(JsonElementSerializer, string)
  }

  fun <T> decodeFromString(deserializer: DeserializationStrategy<T>, string: String): T {
    val reader = JsonReader(string)
    val input = StreamingJsonDecoder(this, WriteMode.OBJ, reader)
    val result = input.decodeSerializableValue(deserializer)
    // Throws IllegalStateException when input is left over after a complete value.
    check(reader.isDone()) { "Reader has not consumed the whole input: $reader" }
    return result
  }
}
