/*
 * A growable int list built over a caller-supplied array. Every element of that array counts as
 * content from the start. The backing array is replaced by a larger copy when it is too small, and
 * toArray copies out only the first count slots.
 */
package app.purchase

import common.RangeUtil
import java.util.Arrays

class IntArrayBuffer(array: IntArray) : ResizableBuffer<IntArray>() {
    private var count: Int
    private var data: IntArray = array

    init {
        // count starts at the full array length, so the given elements stay as content and add
        // appends after them.
        this.count = data.size
        ensureCapacity(10)
    }

    override fun ensureCapacity(requiredCapacity: Int) {
        val dataArray = this.data
        if (dataArray.size < requiredCapacity) {
            // The new length is RangeUtil.coerceAtLeast(requiredCapacity, size * 2), so a size-4
            // array asked for 10 gets at least 10 slots.
            this.data =
                Arrays.copyOf(
                    dataArray,
                    RangeUtil.coerceAtLeast(requiredCapacity, dataArray.size * 2),
                )
        }
    }

    override fun size(): Int = count

    override fun toArray(): IntArray {
        // Only the filled prefix is copied, so spare capacity never reaches callers.
        return Arrays.copyOf(data, size())
    }

    fun add(element: Int) {
        growIfNeeded()
        val dataArray = data
        val sizeVal = size()
        this.count = sizeVal + 1
        dataArray[sizeVal] = element
    }
}
