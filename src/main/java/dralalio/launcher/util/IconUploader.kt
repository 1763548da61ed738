package dralalio.launcher.util

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import dralalio.launcher.icon.CustomIconUploadWorker

/** Schedules [CustomIconUploadWorker], which sends the not yet uploaded custom-icon choices once online. */
object IconUploader {

    private const val WORK_NAME = "custom_icon_upload"

    /** With [replacePending] a waiting upload is replaced by a new one; otherwise it is kept. */
    fun uploadIcons(context: Context, replacePending: Boolean) {
        val request = OneTimeWorkRequest.Builder(CustomIconUploadWorker::class.java)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
            WORK_NAME,
            if (replacePending) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
            request
        )
    }
}
