/*
 * Reports the user's custom icon choices to a server in the background, but only when the
 * analytics setting is on. It loads stored custom icon records from the database, matches each to
 * its launcher item, encodes the result as a JSON list and posts it. On a successful response
 * every record is passed to showMessage; network errors ask WorkManager to retry, and other
 * failures end the work.
 */
package dralalio.launcher.icon

import android.content.Context
import app.purchase.flags
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dralalio.launcher.backend.model.common.CustomIconInfo
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.MediaTypes
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class CustomIconUploadWorker(
    context: Context,
    parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {
    /**
     * Resolved once per worker from the context; it supplies the preferences, database, item
     * model, JSON encoder and HTTP client used below.
     */
    val component: LauncherHost = LauncherApplication.getOrCreateComponent(context)

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val preferences = component.preferences
        // An absent or false analytics setting fails the work, so nothing is sent.
        if (!preferences.getBoolean("dralalio.launcher.key.ANALYTICS", false)) {
            return@withContext Result.failure()
        }

        val loader = component.database.customIconDao()
        val iconpacks = loader.getIconPacks()
        // Having no records counts as success.
        if (iconpacks.isEmpty()) {
            return@withContext Result.success()
        }

        val shortcutStore = component.itemModel
        val iconInfos = iconpacks.mapNotNull {
            // Records whose itemId no longer resolves to an item are left out of the upload.
            val shortcutPair = shortcutStore.itemAt(it.itemId) ?: return@mapNotNull null

            CustomIconInfo(
                shortcutPair.flags,
                shortcutPair.appInfo.packageName(),
                it.iconIPPN,
                it.iconResourceName ?: "",
                it.launcherIPPN
            )
        }

        val json = component.json
        val requestBody = json.encodeToString(ListSerializer(CustomIconInfo.serializer()), iconInfos)
            .toRequestBody(MediaTypes.jsonMediaType())

        val request = Request.Builder().apply {
            // The stored server URL is used as the base when set, otherwise the built-in one, with
            // the API path appended.
            url((preferences.getString(KEY_SERVER_URL, null) ?: "https://niagaralauncher.app") + "/api/custom-icons")
            post(requestBody)
        }.build()

        val httpClient = component.httpClient
        val response = try {
            httpClient.newCall(request).execute()
        } catch (_: IOException) {
            // Only an IOException, such as a lost connection or timeout, leads to a retry.
            return@withContext Result.retry()
        }

        if (response.isSuccessful) {
            // Every loaded record is passed here, including any left out of the upload because its
            // item was missing.
            iconpacks.forEach {
                loader.showMessage(it.itemId, it.launcherIPPN)
            }

            return@withContext Result.success()
        }

        // A non-2xx response fails without a retry.
        Result.failure()
    }

    companion object {
        /** Setting: the base URL of the server the statistics are posted to, in place of the launcher's own. */
        const val KEY_SERVER_URL = "dralalio.launcher.key.CUSTOM_ICON_SERVER_URL"
    }
}
