/*
 * Reports a plugin configuration result to the calling activity: RESULT_OK with the bundle and
 * blurb as intent extras when both are non-null, otherwise RESULT_CANCELED. The no-argument
 * constructor always yields the cancelled result.
 */
package app.purchase

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class LocalePluginResult(private val blurb: String?, private val bundle:Bundle?) : PluginActivity(null){

    constructor() : this(null as String?, null as Bundle?)

    override fun applyResult(activity: Activity) {
        if (blurb != null && bundle != null) {
            val intent = Intent().apply {
                putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle)
                putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb)
            }
            activity.setResult(Activity.RESULT_OK, intent)
        } else {
            activity.setResult(Activity.RESULT_CANCELED)
        }
    }
}
