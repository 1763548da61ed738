/*
 * Shows a confirmation screen for a shortcut or app widget pin request taken from the launching
 * intent, then accepts it or drops it. onCreate reads the request, picks a layout by request type,
 * fills in the icon and label, and wires both buttons to onClick and the background to finish. A
 * confirmed shortcut is accepted at once. A confirmed widget goes to the widget picker with this
 * activity as its callback, and onWidgetBound accepts it with the bound widget id. Once accepted
 * is set, the next onPause closes the screen.
 */
package dralalio.launcher.shortcut

import android.appwidget.AppWidgetManager
import android.content.pm.LauncherApps.PinItemRequest
import android.content.pm.LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET
import android.content.pm.LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatImageView

import app.purchase.BitmapIcon
import app.purchase.fadeInAnimator
import app.purchase.reportError

import dralalio.launcher.R
import dralalio.launcher.dialog.SheetMode
import dralalio.launcher.ui.ImmersiveLauncherActivity
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.widget.WidgetManager

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@RequiresApi(Build.VERSION_CODES.O)
class AddItemActivity : ImmersiveLauncherActivity(), OnClickListener, WidgetManager.Callback {

    /**
     * Set only after a request has been accepted. onPause reads it so the screen closes once the
     * animated home launch takes over, but stays open on any other pause.
     */
    private var accepted: Boolean = false
    /**
     * Kept so onClick and the picker callbacks can reach the request. They use !! because onCreate
     * finishes before setting a layout when the request is null, so no button can fire in that
     * case.
     */
    private var pinItemRequest: PinItemRequest? = null
    /**
     * Created when a widget is confirmed and completed with the widget id in onWidgetBound before
     * being passed to accept.
     */
    private var options: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val pinItemRequest = LauncherUtil.getPinItemRequest(intent)
        if (pinItemRequest != null) {
            this.pinItemRequest = pinItemRequest
            setTheme(launcherHost.settings.themeRes)

            val layoutId: Int
            // Unknown request types are reported and end the activity before any layout is set.
            // The later when blocks therefore only see the two known types.
            when (pinItemRequest.requestType) {
                REQUEST_TYPE_SHORTCUT -> layoutId = R.layout.a_pin_shortcut
                REQUEST_TYPE_APPWIDGET -> layoutId = R.layout.a_pin_widget
                else -> {
                    SwitchCaseException(pinItemRequest.requestType).reportError(this)
                    finish()
                    return
                }
            }

            setContentView(layoutId)

            val itemIconView = findViewById<AppCompatImageView>(R.id.add_item_icon)
            val itemTitle = findViewById<TextView>(R.id.add_item_title)
            val itemLabel = findViewById<TextView>(R.id.add_item_label)
            val positiveButton = findViewById<TextView>(R.id.add_item_positive)
            val negativeButton = findViewById<TextView>(R.id.add_item_negative)

            positiveButton.setOnClickListener(this)
            negativeButton.setOnClickListener(this)
            itemTitle.setText(getString(R.string.pin_item_request_dialog_title))

            (findViewById<View>(R.id.view_background)).apply {
                setOnClickListener { finish() }
                // The background fades in after a 300 ms delay, and tapping it dismisses the
                // request without accepting.
                fadeInAnimator().setStartDelay(300).start()
            }

            when (pinItemRequest.requestType) {
                REQUEST_TYPE_APPWIDGET -> {
                    val appWidgetProviderInfo = pinItemRequest.getAppWidgetProviderInfo(this)
                    launch {
                        // The icon falls back in order: a rendered preview of the request's
                        // RemoteViews, then the provider's preview image, then the provider icon.
                        // For example, with no preview RemoteViews and a null preview image, the
                        // provider icon is shown.
                        val (itemDrawable, itemLabelText) = withContext(Dispatchers.Main) {
                            val preview = LauncherUtil.getPreviewRemoteViews(this@AddItemActivity.pinItemRequest!!)
                            val icon: Drawable? = (if (preview != null) {
                                LauncherUtil.renderWidgetPreview(launcherHost, this@AddItemActivity, preview, appWidgetProviderInfo, 0)?.let { BitmapIcon(it) }
                                    ?: appWidgetProviderInfo.loadPreviewImage(this@AddItemActivity, 0)
                            } else appWidgetProviderInfo.loadPreviewImage(this@AddItemActivity, 0))
                                ?: // fallback to default icon
                                appWidgetProviderInfo.loadIcon(this@AddItemActivity, 0)

                            return@withContext Pair(icon, appWidgetProviderInfo.loadLabel(packageManager))
                        }
                        itemIconView.setImageDrawable(itemDrawable)
                        itemLabel.text = itemLabelText
                    }
                }
                REQUEST_TYPE_SHORTCUT -> {
                    val host = launcherHost
                    val shortcutHost = launcherHost.shortcutHost
                    val item = ShortcutInfoWrapper(host, shortcutHost, pinItemRequest.shortcutInfo)

                    itemLabel.text = item.shortLabel

                    // The wrapper goes to IconLoader inside an AtomicReference, and IconLoader
                    // runs as the body of the coroutine.
                    launch(block = IconLoader(AtomicReference<ShortcutInfoWrapper?>(item), itemIconView))
                }
                else -> throw SwitchCaseException(pinItemRequest.requestType)
            }
        } else {
            RuntimeException("Pin item request null").reportError(this)
            finish()
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.add_item_positive -> {
                when (pinItemRequest!!.requestType) {
                    REQUEST_TYPE_APPWIDGET -> {
                        // A fresh Bundle is made on each confirm, so a repeated tap does not carry
                        // over an earlier widget id.
                        options = Bundle() // aggregate with item options in onWidgetBound()
                        launcherHost.widgetPicker.configure(pinItemRequest!!.getAppWidgetProviderInfo(this), this, false, callback = this, options = options)
                    }
                    REQUEST_TYPE_SHORTCUT -> {
                        // A request that is no longer valid is reported and the screen closes
                        // instead of calling accept.
                        if (pinItemRequest!!.isValid) {
                            pinItemRequest!!.accept()
                            accepted = true
                            LauncherUtil.startAnimatedHome(this)
                        } else {
                            RuntimeException("Pin request invalid").reportError(this)

                            finish()
                        }
                    }
                    else -> throw SwitchCaseException(pinItemRequest!!.requestType)
                }
            }
            R.id.add_item_negative -> finish()
            else -> throw SwitchCaseException(v.id)
        }
    }

    override fun onPause() {
        super.onPause()

        if (accepted) finish()
    }

    override fun canProceed(): Boolean {
        // Returns false and closes the screen when the request has lost validity. This stops the
        // widget flow before any binding.
        return if (pinItemRequest!!.isValid) true
        else {
            RuntimeException("Pin request invalid").reportError(this)
            finish()
            false
        }
    }

    override fun onWidgetBound(widgetId: Int) {
        accepted = true
        // If options was never created, putInt is skipped and accept receives null.
        options?.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        pinItemRequest!!.accept(options)
        LauncherUtil.startAnimatedHome(this)
    }

    val widgetContainer: ViewGroup
        get() = throw NotImplementedError()

    /**
     * Lets the content lay out behind the navigation bar.
     */
    override fun getExtraUiFlags(): Int =
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

    override val dialogType: SheetMode
        get() = SheetMode.NONE
}
