/*
 * A growable list of doubles that starts full with the given array and copies out only the used
 * part.
 */
package app.purchase

import common.RangeUtil
import java.util.Arrays

internal class DoubleArrayList(private var elements: DoubleArray) : ResizableBuffer<DoubleArray>() {
   private var count: Int = 0

   init {
      this.count = this.elements.size
      this.ensureCapacity(10)
   }

   override fun ensureCapacity(size: Int) {
      if (this.elements.size < size) {
         // Grows to at least twice the old size. From an empty array, it grows straight to the
         // requested size.
         this.elements = Arrays.copyOf(this.elements, RangeUtil.max(size, this.elements.size * 2))
      }
   }

   override fun toArray(): DoubleArray {
      return Arrays.copyOf(this.elements, this.size())
   }

   fun add(value: Double) {
      this.reserve()
      this.elements[this.count++] = value
   }

   override fun size(): Int {
      return this.count
   }
}
