package dralalio.launcher.notification

import android.app.Notification
import android.app.Person
import android.os.Bundle
import dralalio.launcher.util.FeatureFlags

/**
 * Reads the messaging user from notification extras: from the platform [Person]
 * where available, otherwise built from the self display name.
 */
internal class MessagingUserSupplier(
    private val extras: Bundle
) : () -> androidx.core.app.Person? {

    /**
     * Returns null when the extra for the chosen branch is absent; the other key is never tried
     * instead.
     */
    override fun invoke(): androidx.core.app.Person? {
        return if (FeatureFlags.hasPersonApi) {
            @Suppress("DEPRECATION")
            extras.getParcelable<Person>(Notification.EXTRA_MESSAGING_PERSON)
                ?.let { androidx.core.app.Person.fromAndroidPerson(it) }
        } else {
            // The person built here carries only the display name.
            @Suppress("DEPRECATION")
            extras.getCharSequence(Notification.EXTRA_SELF_DISPLAY_NAME)
                ?.let { selfDisplayName ->
                    androidx.core.app.Person.Builder()
                        .setName(selfDisplayName)
                        .build()
                }
        }
    }
}
