/*
 * A singleton with no members or state, told apart only by its identity.
 */
package app.purchase

object EmptyToken
