package dralalio.launcher.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.purchase.ErrorReporter
import app.purchase.LauncherUtils
import app.purchase.ViewUtils
import app.purchase.RLrpeX3h5SN7d
import app.purchase.qykrSdREmnnUwXqGdtDZf5DzjEUW
import dralalio.launcher.R

object UrlUtil {

    private fun createViewIntent(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    fun openUrl(context: Context, url: String, view: View?) {
        val intent = createViewIntent(url)
        LauncherUtils.addLaunchFlags(intent)
        intent.sourceBounds = view?.let(ViewUtils::getScreenBounds)

        val bundle = ActivityOptionsHelper.makeSceneTransitionBundle(view)
                ?: ActivityOptionsHelper.makeDefaultBundle(context)
        try {
            context.startActivity(intent, bundle)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.handleActivityNotFound(context)
        } catch (e: Exception) {
            ErrorReporter.reportError(context, e)
        }
    }

    fun openUrlResource(context: Context, resource: Int, view: View?)
            = openUrl(context, context.getString(resource), view)

    fun openInCustomTab(context: Context, url: String) {
        val tabBuilder = qykrSdREmnnUwXqGdtDZf5DzjEUW.GGMXRmbppJbqdK6()
        tabBuilder.V75uRk7gfVfAUeFRp(context, R.anim.fade_in, R.anim.fade_out)
        tabBuilder.E9QQvFN2PKV17s5tiuRT6qmz(context, R.anim.hold, R.anim.slide_down)

        val color = RLrpeX3h5SN7d.E9QQvFN2PKV17s5tiuRT6qmz(context, R.color.contrast_toolbar_color)
        tabBuilder.p5Eg3VWNzoOmccrvCDhSVO3zkPWN(color)
        tabBuilder.lEqOrZm4w7MdDH(
                RLrpeX3h5SN7d.E9QQvFN2PKV17s5tiuRT6qmz(context, R.color.contrast_status_bar_color)
        )
        tabBuilder.FGgyjYGLenoiycNPPuLjVDQv()

        val customTabsIntent = tabBuilder.p0rFWOjWEkL()
        LauncherUtils.addLaunchFlags(customTabsIntent.p0rFWOjWEkL, false)
        try {
            customTabsIntent.p0rFWOjWEkL(context, Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.handleActivityNotFound(context)
        } catch (e: Exception) {
            LauncherUtils.reportError(e, context)
        }
    }
}
