package app.purchase

/** A JSON value; [ReadOnlyList] is the array one. The first commit gives it no members, nor does any caller use one. */
abstract class Element
