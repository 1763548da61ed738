/*
 * A delayed task that makes its owner expire each time it is asked for its delay, then returns -1.
 */
package app.purchase

import java.time.Clock
import java.util.logging.Logger

// Only taskName and taskFlag reach DelayedTask; the other values are unused.
internal class ExpiryDelayTask(
   name: String,
   flag: Boolean,
   taskName: String,
   taskFlag: Boolean,
   private val owner: TaskScheduler,
   clock: Clock,
   logger: Logger,
   serializer: ObjectRef,
   config: Config,
   nitriteStore: ObjectRef,
   postMessageFilter: ObjectRef,
   messageProcessor: ObjectRef,
   extraRef: ObjectRef,
) : DelayedTask(taskName, taskFlag) {
   override fun delayMillis(): Long {
      owner.expire()
      // expire has already run by the time this value reaches the caller, and the result is -1 on
      // every call.
      return -1
   }
}
