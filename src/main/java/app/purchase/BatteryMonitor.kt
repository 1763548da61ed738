package app.purchase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * The battery part of the at-a-glance line: follows the battery level and charging state (ACTION_BATTERY_CHANGED) from
 * its start until [stop], and has [manager] rebuild the line when either changes.
 */
class BatteryMonitor(
    private val manager: AtAGlanceManager,
    private val battery: BatteryManager,
    private val context: Context
) : BroadcastReceiver() {

    /** The battery [level] in percent and whether it [isCharging]. */
    data class BatteryInfo(val level: Int, val isCharging: Boolean)

    private var info: BatteryInfo? = null

    init {
        // The broadcast is sticky: the current state arrives at once.
        context.registerReceiver(this, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    fun currentInfo(): BatteryInfo? = info

    override fun onReceive(context: Context, intent: Intent) {
        val level = battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        val charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        val newInfo = BatteryInfo(level, charging)
        if (newInfo != info) {
            info = newInfo
            manager.rebuildInfo()
        }
    }

    fun stop() {
        context.unregisterReceiver(this)
    }
}
