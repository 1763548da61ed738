package app.purchase

/** The open of an item that EventLogger.logActionItemOpened logs and records: [startTime] is when it was opened. */
class CountdownState {
    var startTime: Long = 0
}
