package app.purchase

import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind

/** Descriptor of a map written as alternating keys and values ([HashMapSerialDescriptor], [MapEntrySerialDescriptor]). */
@OptIn(SealedSerializationApi::class)
abstract class MapLikeDescriptor(
    override val serialName: String,
    val keyDescriptor: SerialDescriptor,
    val valueDescriptor: SerialDescriptor
) : SerialDescriptor {
  override val kind: SerialKind get() = StructureKind.MAP
  override val elementsCount: Int = 2

  override fun getElementName(index: Int): String = index.toString()

  override fun getElementIndex(name: String): Int =
      name.toIntOrNull() ?: throw IllegalArgumentException("$name is not a valid map index")

  override fun isElementOptional(index: Int): Boolean = false.also { requireIndex(index) }

  override fun getElementAnnotations(index: Int): List<Annotation> = emptyList<Annotation>().also { requireIndex(index) }

  override fun getElementDescriptor(index: Int): SerialDescriptor =
      (if (index % 2 == 0) keyDescriptor else valueDescriptor).also { requireIndex(index) }

  private fun requireIndex(index: Int) =
      require(index >= 0) { "Illegal index $index, $serialName expects only non-negative indices" }

  override fun equals(other: Any?): Boolean =
      other is MapLikeDescriptor && serialName == other.serialName &&
          keyDescriptor == other.keyDescriptor && valueDescriptor == other.valueDescriptor

  override fun hashCode(): Int = (serialName.hashCode() * 31 + keyDescriptor.hashCode()) * 31 + valueDescriptor.hashCode()

  override fun toString(): String = "$serialName($keyDescriptor, $valueDescriptor)"
}

/** [MapEntrySerialDescriptor]'s name for [MapLikeDescriptor]. */
typealias SerialDescriptorBase = MapLikeDescriptor
