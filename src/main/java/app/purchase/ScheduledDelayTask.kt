package app.purchase

// The second constructor argument of DelayedTask keeps its default value.
internal class ScheduledDelayTask(
   name: String,
   taskName: String,
   private val millis: Long,
   private val owner: TaskScheduler,
   label: String,
   setup: TaskScheduler.Setup,
   serializer: Tracker,
) : DelayedTask(taskName) {
   /**
    * Refreshes the owner on every query, then returns the fixed millis delay.
    */
   override fun delayMillis(): Long {
      owner.refresh()
      return millis
   }
}
