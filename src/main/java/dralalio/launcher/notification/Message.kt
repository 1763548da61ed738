/*
 * Holds one chat message read from a notification's message bundles, with its text, time, optional
 * sender and optional typed data. The companion reads a parcelable array of bundles into these
 * messages. The sender is built either from a platform Person or from a plain name, depending on a
 * feature flag. Image data is attached through setData only when a debug flag allows typed data.
 * loadImage later turns that data into a thumbnail drawable.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.Person
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import app.purchase.DebugFlags
import dralalio.launcher.util.FeatureFlags
import java.io.IOException

class Message(private val text: CharSequence?, private val timestamp: Long, val sender: androidx.core.app.Person?) : Notification.Style() {
    private var dataUri: Uri? = null
    private var dataMimeType: String? = null

    /**
     * A null sender gives null. A sender without a name falls back to its uri, which may also be
     * null.
     */
    val senderName: CharSequence?
        get() =
            if (sender == null) null else if (sender.name == null) sender.uri else sender.name

    /**
     * Returns this so the call can be chained after construction, as fromBundle does.
     */
    fun setData(mimeType: String?, uri: Uri?): Message {
        dataMimeType = mimeType
        dataUri = uri
        return this
    }

    /**
     * Both values must be set. For example, "image/png" passes and "video/mp4" does not.
     */
    fun hasImage(): Boolean = dataUri != null && dataMimeType != null && dataMimeType!!.startsWith("image/")

    fun getText(): CharSequence? = text

    /**
     * Does not check the mime type, only that a uri is set. Returns null when there is no uri or
     * when the thumbnail loader throws an IOException or SecurityException. The application
     * context is passed so the loader holds no activity context.
     */
    fun loadImage(context: Context): Drawable? {
        val uri = dataUri
        var drawable: Drawable? = null
        if (uri != null) {
            try {
                drawable = ThumbnailLoader.loadThumbnail(uri, context.applicationContext)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        }
        return drawable
    }

    /** Messages are compared by their content: another message differs when its text or time differ. */
    override fun areNotificationsVisiblyDifferent(other: Notification.Style?): Boolean =
        other !is Message || other.text != text || other.timestamp != timestamp

    override fun toString(): String {
        return "AAL53xy6dtcgdkQFfw(OQLy2A=" + text +
                ", OQ7nyQ6pcvk/=" + timestamp +
                ", PgLkyBiv=" + sender +
                ')'
    }

    companion object {
        /**
         * Returns null unless the bundle has both "text" and "time". Also returns null if any
         * value has an unexpected type and the cast throws ClassCastException.
         */
        private fun fromBundle(bundle: Bundle): Message? {
            try {
                if (bundle.containsKey("text") && bundle.containsKey("time")) {
                    val sender: androidx.core.app.Person?
                    if (FeatureFlags.usePersonSender) {
                        val senderPerson: Person? = bundle.getParcelable("sender_person") as Person?
                        sender = if (senderPerson != null) androidx.core.app.Person.fromAndroidPerson(senderPerson) else null
                    } else {
                        val name = bundle.getCharSequence("sender")
                        sender = if (name == null) null else androidx.core.app.Person.Builder().setName(name).build()
                    }
                    val message = Message(bundle.getCharSequence("text"), bundle.getLong("time"), sender)
                    // Typed data is attached only when the debug flag allows it and both "type"
                    // and "uri" are present.
                    if (DebugFlags.hasTypedData()) {
                        if (bundle.containsKey("type") && bundle.containsKey("uri")) {
                            message.setData(bundle.getString("type"),
                                    bundle.getParcelable<Parcelable>("uri") as Uri?)
                        }
                    }
                    return message
                }
            } catch (ignored: ClassCastException) {
            }
            return null
        }

        /**
         * Builds a list of [Message]s from the bundles in a parcelable array. Entries that are
         * no bundles, or bundles without text and time, are skipped.
         *
         * @param messages The parcelable array to read
         * @return a list of the messages that could be read.
         */
        fun getMessagesFromBundles(messages: Array<Parcelable>): List<Message> {
            // Capacity is the input size, the most messages there can be. Entries keep their input
            // order.
            val result: MutableList<Message> = ArrayList(messages.size)
            var i = 0
            val length = messages.size
            while (i < length) {
                if (messages[i] is Bundle) {
                    val message: Message? = fromBundle(messages[i] as Bundle)
                    if (message != null) result.add(message)
                }
                i++
            }
            return result
        }
    }
}
