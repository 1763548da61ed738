package app.purchase

/**
 * Base of the models that follow the item model's changes.
 */
abstract class ListModelBase : ModelListener
