/*
 * Keeps an ArrayList free of duplicates by running a contains check before each single add, and
 * the bulk addAll goes through that same add. set, replaceAll and indexed addAll throw.
 */
package dralalio.launcher.util

import java.util.function.UnaryOperator

/**
 * ArrayList that holds no duplicate elements; replacing elements and bulk inserts at an index are unsupported.
 */
class UniqueArrayList<E> : ArrayList<E> {
    constructor(size: Int) :super(size) {}

    constructor()

    override val size: Int
        get() = super.size

    override fun add(e: E): Boolean {
        // A duplicate short-circuits to false without touching the list.
        return !contains(e) && super.add(e)
    }

    override fun addAll(c: Collection<E>): Boolean {
        var res = false

        for (i in c) {
            // Duplicates within c, or of existing elements, are dropped. For example, adding [a,
            // a, b] to [b] appends one a and returns true.
            if (add(i)) {
                res = true
            }
        }

        return res
    }

    override fun removeAt(index: Int): E {
        return super.removeAt(index)
    }

    override fun replaceAll(operator: UnaryOperator<E>) {
        throw UnsupportedOperationException()
    }

    override operator fun set(index: Int, element: E): E {
        throw UnsupportedOperationException()
    }

    override fun add(index: Int, element: E) {
        // A duplicate is silently skipped, since this signature returns nothing.
        if (!contains(element)) {
            super.add(index, element)
        }
    }

    override fun addAll(index: Int, elements: Collection<E>): Boolean {
        throw UnsupportedOperationException()
    }
}
