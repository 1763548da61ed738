/*
 * An empty class with no members, state or behaviour.
 */
package app.purchase

class EmptyHolder
