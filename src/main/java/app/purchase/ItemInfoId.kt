/*
 * Identifies an item by its id and type, which pack into one Int with the id in the low 16 bits
 * and the type above them.
 */
package app.purchase

class ItemInfoId(val itemId: Int, val itemType: Int) {

  val packedValue: Int
    get() = itemId + (itemType shl 16)

  /**
   * Throws IllegalStateException unless the id is nonzero and both fields fit in 16 bits, so that
   * packing round-trips; returns this for chaining.
   */
  fun validate(): ItemInfoId {
    check(itemId != 0) { "ItemInfo id is 0" }
    check(itemId ushr 16 == 0) { "ItemInfo id exceeds bit range" }
    check(itemType ushr 16 == 0) { "ItemInfo type exceeds bit range" }
    return this
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as ItemInfoId
    if (itemId != other.itemId) return false
    return itemType == other.itemType
  }

  override fun hashCode(): Int {
    return packedValue
  }

  override fun toString(): String {
    return "$itemId|$itemType"
  }

  companion object {
    /** The id packed in [packed] (a stored preference, [packedValue]). */
    fun of(packed: Int): ItemInfoId = fromPacked(packed)

    /**
     * Example: packed 0x20005 gives id 5 and type 2.
     */
    fun fromPacked(packed: Int): ItemInfoId {
      return ItemInfoId(
        itemId = packed and 65535,
        itemType = packed ushr 16
      )
    }
  }
}
