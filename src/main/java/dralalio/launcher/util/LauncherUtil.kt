package dralalio.launcher.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.widget.AutoAdvanceWidgetHostView
import androidx.core.content.pm.PackageInfoCompat
import kotlin.system.exitProcess

object LauncherUtil {

    private const val TAG = "LauncherUtil"

    /** Version code of [packageName], 0 when the package is not installed (any more). */
    fun getPackageVersion(packageManager: PackageManager, packageName: String): Long = try {
        PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))
    } catch (e: PackageManager.NameNotFoundException) {
        0L
    }

    /** True when this launcher is the default home app. */
    fun isDefaultLauncher(context: Context): Boolean = context.packageManager.resolveActivity(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY
    )?.activityInfo?.packageName == context.packageName

    /** Opens the system screen where the user picks the default home app. */
    fun openHomeSettings(activity: Activity, view: View?) {
        val intent = Intent(Settings.ACTION_HOME_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent, ActivityOptionsHelper.fromView(view) ?: ActivityOptionsHelper.defaultOptions(activity))
    }

    /** A short haptic tick, e.g. when a drag starts. */
    /** Brings the launcher's home screen to the front with a fade, e.g. when a sheet activity has done its job. */
    fun startAnimatedHome(activity: Activity) {
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(activity.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(home, ActivityOptionsHelper.defaultOptions(activity))
    }

    /** Uninstalls [item] (an app): the system's uninstall dialog, from which the user comes back home. */
    fun startAnimatedHome(host: dralalio.launcher.core.LauncherHost, item: app.purchase.ScreenItem) {
        item.onOpenUnsupported(host)
    }

    fun performFeedback(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) return
        val effect = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK)
        } else {
            VibrationEffect.createOneShot(20L, VibrationEffect.DEFAULT_AMPLITUDE)
        }
        vibrator.vibrate(effect)
    }

    /** Starts the launcher again in a new process, e.g. after a setting that is read only at start changed. */
    fun restartApp(context: Context) {
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(context.packageName)
        val restartIntent = Intent.makeRestartActivityTask(launchIntent.component ?: launchIntent.resolveActivity(context.packageManager))
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(restartIntent)
        exitProcess(0)
    }

    /** True when the extra [key] of [intent] is absent or of type [type] (legacy shortcut intents come from other apps). */
    @Suppress("DEPRECATION")
    fun isExtraInstanceOf(intent: Intent, key: String, type: Class<*>): Boolean {
        val extra: Any? = intent.extras?.get(key)
        return extra == null || type.isInstance(extra)
    }

    /** UserManager returns -1 as the serial number of a user it doesn't know. */
    fun requireValidSerial(serial: Long) {
        require(serial >= 0) { "invalid user serial number: $serial" }
    }

    /** Pulls down the notification shade; StatusBarManager.expandNotificationsPanel is hidden API. */
    @SuppressLint("WrongConstant")
    fun expandNotificationPanel(context: Context) {
        try {
            val statusBarManager = context.getSystemService("statusbar") ?: return
            Class.forName("android.app.StatusBarManager")
                .getMethod("expandNotificationsPanel")
                .invoke(statusBarManager)
        } catch (e: ReflectiveOperationException) {
            Log.w(TAG, "Could not expand the notification panel", e)
        }
    }

    /** True when the ':'-separated component list in the secure setting [settingKey] holds [cls] of this app. */
    fun isComponentEnabledInSetting(context: Context, cls: Class<*>, settingKey: String): Boolean =
        Settings.Secure.getString(context.contentResolver, settingKey)?.split(':')
            ?.mapNotNull(ComponentName::unflattenFromString)?.contains(ComponentName(context, cls)) == true

    /** Sends [intent] (filled in with [fillIn]) with options animating from [view]; false when there is none or it was cancelled. */
    fun startPendingIntent(context: Context, view: View?, intent: PendingIntent?, fillIn: Intent?): Boolean {
        if (intent == null) return false
        return try {
            intent.send(context, 0, fillIn, null, null, null, view?.let { ActivityOptionsHelper.fromView(it) })
            true
        } catch (e: PendingIntent.CanceledException) {
            false
        }
    }

    /** The device runs Huawei's EMUI. */
    fun isEmui(): Boolean = Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true) || systemProperty("ro.build.version.emui").isNotEmpty()

    @SuppressLint("PrivateApi")
    private fun systemProperty(key: String): String = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, key) as? String ?: ""
    } catch (e: ReflectiveOperationException) {
        ""
    }

    /** The ApplicationInfo of [packageName], null when the package is not installed. */
    fun getApplicationInfo(pm: PackageManager, packageName: String): ApplicationInfo? = try {
        pm.getApplicationInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /** The pin request (a shortcut or a widget another app asks to add) that [intent] carries, null if none. */
    fun getPinItemRequest(intent: Intent): LauncherApps.PinItemRequest? =
        intent.getParcelableExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, LauncherApps.PinItemRequest::class.java)

    /** The preview layout a pin-widget request carries (the app's RemoteViews for it), null if it gives none. */
    fun getPreviewRemoteViews(request: LauncherApps.PinItemRequest): RemoteViews? =
        request.extras?.getParcelable(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW, RemoteViews::class.java)

    /**
     * Draws a widget's [preview] layout in the launcher's widget view, at the provider's minimum size, into a bitmap
     * scaled down to [maxPreviewWidth] px when that is above 0; null when the layout can't be drawn.
     */
    fun renderWidgetPreview(host: LauncherHost, context: Context, preview: RemoteViews, info: AppWidgetProviderInfo, maxPreviewWidth: Int): Bitmap? = try {
        val view = AutoAdvanceWidgetHostView(host).apply {
            setAppWidget(0, info)
            updateAppWidget(preview)
        }
        val width = if (info.minWidth > 0) info.minWidth else context.resources.displayMetrics.widthPixels
        val height = if (info.minHeight > 0) info.minHeight else width / 2
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
        val scale = if (maxPreviewWidth in 1 until width) maxPreviewWidth.toFloat() / width else 1f
        Bitmap.createBitmap(maxOf((width * scale).toInt(), 1), maxOf((height * scale).toInt(), 1), Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it)
            canvas.scale(scale, scale)
            view.draw(canvas)
        }
    } catch (e: RuntimeException) {
        null
    }

    /** A lazy value computed without synchronization (for values only read on one thread). */
    fun <T> lazyUnsafe(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

    /** A lazy value that [supplier] gives on first use. */
    fun <T> createLazy(supplier: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, supplier)

    /**
     * Runs [block] (attempt 0, 1, ..) until it returns; after an Exception [shouldRetry] decides (false: rethrow) and
     * the next try waits min(initialDelay * 2^attempt, maxDelay) ms. Null after [maxAttempts] failed tries.
     */
    suspend fun <T> retryExponentialBackoff(
        initialDelay: Long, maxDelay: Long, maxAttempts: Int,
        shouldRetry: (Exception) -> Boolean, block: suspend (attempt: Int) -> T
    ): T? {
        for (attempt in 0 until maxAttempts) {
            try {
                return block(attempt)
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException || !shouldRetry(e)) throw e
            }
            if (attempt < maxAttempts - 1) kotlinx.coroutines.delay(minOf(initialDelay shl minOf(attempt, 30), maxDelay))
        }
        return null
    }

    /** Throws unless called on the main thread. */
    fun checkThread() {
        check(android.os.Looper.getMainLooper().isCurrentThread) { "must be called on the main thread" }
    }
}
