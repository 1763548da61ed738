package app.purchase

/** An item that view holders can subscribe to for its updates (see [ListenerRegistry]). */
interface Subscribable
