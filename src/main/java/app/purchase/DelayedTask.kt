package app.purchase

import java.util.concurrent.TimeUnit
import okhttp3.internal.concurrent.Task

/** An OkHttp [Task] whose run answers after how many milliseconds it runs again (-1: not again). */
abstract class DelayedTask(name: String, cancelable: Boolean = true) : Task(name, cancelable) {
  abstract fun delayMillis(): Long

  final override fun runOnce(): Long = delayMillis().let { if (it < 0) -1 else TimeUnit.MILLISECONDS.toNanos(it) }
}

/** Owner of [DelayedTask]s: [ExpiryDelayTask] expires it once, [ScheduledDelayTask] refreshes it every period. */
interface TaskScheduler {
  fun expire()

  fun refresh()

  /** How a scheduler is set up ([ScheduledDelayTask] gets it); the first commit uses no member of it. */
  interface Setup
}

/** What [ScheduledDelayTask] is handed to track its runs with; the first commit uses no member of it. */
interface Tracker

/** Settings [ExpiryDelayTask] is handed; the first commit uses no member of it. */
interface Config

/** A captured variable handed to a task (Kotlin's box of a local `var`). */
typealias ObjectRef = kotlin.jvm.internal.Ref.ObjectRef<Any?>
