/*
 * Returns the character or surrogate pair at an index as a string, and tests a char for ASCII
 * uppercase.
 */
package app.purchase

internal fun CharSequence.codePointStringAt(index: Int): String {
   // Fewer than two chars remain here, so no surrogate pair can start at this index.
   if (index + 2 > this.length) {
      return this[index].toString()
   } else {
      val cp = Character.codePointAt(this, index)
      return if (Character.isBmpCodePoint(cp)) {
         cp.toChar().toString()
      } else {
         StringBuilder(2).append(Character.highSurrogate(cp)).append(Character.lowSurrogate(cp)).toString()
      }
   }
}

internal fun Char.isAsciiUpperCase(): Boolean {
   return 'A' <= this && 'Z' >= this
}
