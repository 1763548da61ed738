package app.purchase

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

/** Settings of a [JsonCodec]; [json] is kotlinx [Json] set up with them, which reads and writes the texts. */
class JsonConf(val serializersModule: SerializersModule = EmptySerializersModule()) {
  val json: Json = Json { serializersModule = this@JsonConf.serializersModule }
}

/** How a JSON structure is written: object, array, map or polymorphic object. */
enum class WriteMode { OBJ, LIST, MAP, POLY_OBJ }

/** A JSON text being read; [StreamingJsonDecoder] takes the rest of it at once. */
class JsonReader(private val source: String) {
  private var position = 0

  /** Whether all of the text has been read. */
  fun isDone(): Boolean = position >= source.length

  /** The text not read yet, which counts as read now. */
  fun takeRest(): String = source.substring(position).also { position = source.length }

  override fun toString(): String = "JsonReader(position=$position, length=${source.length})"
}

/**
 * Writes a value as JSON into [output] with [codec]'s settings. kotlinx [Json] writes the whole value, so the
 * structure [mode] and the encoders kept per mode ([modeReuseCache]) are kotlinx's own business here.
 */
class StreamingJsonEncoder(
    private val output: StringBuilder,
    private val codec: JsonCodec,
    val mode: WriteMode,
    val modeReuseCache: Array<kotlinx.serialization.json.JsonEncoder?>
) {
  fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T) {
    output.append(codec.config.json.encodeToString(serializer, value))
  }
}

/** Reads a value from [reader]'s JSON text with [codec]'s settings ([mode]: see [StreamingJsonEncoder]). */
class StreamingJsonDecoder(private val codec: JsonCodec, val mode: WriteMode, private val reader: JsonReader) {
  fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T =
      codec.config.json.decodeFromString(deserializer, reader.takeRest())
}

/** kotlinx's serializer of [JsonElement] trees (its own object of this name is internal). */
object JsonElementSerializer : KSerializer<JsonElement> by JsonElement.serializer()
