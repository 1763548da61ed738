package dralalio.launcher.purchase

/** Runs [block] on a worker thread and waits for it (Room refuses the main thread, which a test runs on). */
fun <T> offMain(block: () -> T): T {
    var result: Result<T>? = null
    val thread = Thread { result = runCatching(block) }
    thread.start()
    thread.join()
    return result!!.getOrThrow()
}
