package dralalio.launcher.backend.model.common

import android.util.SparseIntArray
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A [SparseIntArray] as a JSON object from key to value, e.g. the vote counts per option `{"1":4,"2":0}`. */
object SparseIntArraySerializer : KSerializer<SparseIntArray> {
    private val map = MapSerializer(Int.serializer(), Int.serializer())

    override val descriptor: SerialDescriptor = map.descriptor

    override fun serialize(encoder: Encoder, value: SparseIntArray) {
        encoder.encodeSerializableValue(map, (0 until value.size()).associate { value.keyAt(it) to value.valueAt(it) })
    }

    override fun deserialize(decoder: Decoder): SparseIntArray =
        SparseIntArray().apply { decoder.decodeSerializableValue(map).forEach { (key, value) -> put(key, value) } }
}
