/*
 * Groups messages under one title and one sender, and builds an icon for that sender. The sender
 * is taken from the first message only, and later messages passed to addMessage are appended in
 * call order without changing it.
 */
package dralalio.launcher.notification

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.app.Person
import dralalio.launcher.R
import app.purchase.ResourceUtils as ColorResolver
import app.purchase.LabelCleaner
import app.purchase.TextGlyphDrawable

internal class ItemAdapter(
  private val title: CharSequence?,
  message: Message,
) {
  val sender: Person? = message.sender

  /** The sender of the conversation's messages. */
  val senderInfo: Person?
    get() = sender

  /**
   * The list starts with the constructor's message, so it is never empty at first; 6 is only an
   * initial capacity and the list grows past it.
   */
  val messages: MutableList<Message> = ArrayList<Message>(6).apply {
    add(message)
  }

  // Prefers the sender's own icon, else draws a glyph from the sender's name.
  fun createIcon(context: Context, sizePx: Int): Drawable? {
    sender?.let { sender ->
      sender.icon?.loadDrawable(context)?.let {
        return it
      }
      sender.name?.takeIf {
        it.isNotEmpty()
      }?.let {
        // If the name gives no single character, the whole method returns null instead of trying
        // anything else; otherwise the glyph is drawn with the colorPrimaryDark colour at sizePx.
        return TextGlyphDrawable(context, LabelCleaner.singleCharOrNull(it) ?: return null, ColorResolver.getColor(context, R.color.colorPrimaryDark), sizePx)
      }
    }
    return null
  }

  fun addMessage(message: Message) {
    messages.add(message)
  }

  override fun toString(): String {
    return "AAL53xy6dtM9dEEU(JgLz=$title, PgLkyBiv=$sender, IAL53xy6duc=$messages)"
  }

  companion object
}
