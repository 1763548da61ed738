/*
 * Builds a launcher page row with a subtitle taken from its highlight type and, for SesameInfo
 * items, their summary; the subtitle is fixed at construction, compared for sameness and shown or
 * hidden on binding.
 */
package app.purchase

import dralalio.launcher.R
import android.view.View
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.sesame.SesameInfo

class HintItem(
  host: LauncherHost,
  item: ScreenItem,
  private val kind: HighlightType
) : BaseLauncherPage(
  host = host,
  viewType = 22,
  item = item,
  title = ItemTitles.titleOf(item)
) {

  private val subtitle: CharSequence? = resolveSubtitle()

  private fun resolveSubtitle(): CharSequence? {
    // SE_HI_NONE gives no base text; each other type maps to one string.
    val base = when (kind) {
      HighlightType.SE_HI_NONE -> null
      HighlightType.SE_HI_HIDDEN -> resources.getText(R.string.se_is_hidden)
      HighlightType.SE_HI_OPEN_HOTKEY -> resources.getText(R.string.se_has_hotkey)
      HighlightType.SE_HI_RECENTLY_INSTALLED -> resources.getText(R.string.se_is_recently_installed)
    }
    val item = item
    return when (item) {
      is SesameInfo -> {
        val detail = item.summary()
        // A hidden SesameInfo with summary "X" fills the template with "X" then the hidden text;
        // an empty summary yields no subtitle.
        when {
          base == null -> detail
          detail.isNullOrEmpty() -> null
          else -> resources.getString(R.string.se_subtitle_template, detail, base)
        }
      }
      else -> base
    }
  }

  /**
   * A changed subtitle makes the row count as a different item.
   */
  override fun isSameItem(item: ScrollItemListener): Boolean {
    return super.isSameItem(item) && item is HintItem && subtitle == item.subtitle
  }

  override fun bindViewHolder(holder: HomeAdapter.BaseViewHolder) {
    require(holder is HintViewHolder)
    super.bindViewHolder(holder)
    val subtitleView = holder.subtitleView()
    val text = subtitle
    if (text.isNullOrEmpty()) {
      subtitleView.visibility = View.GONE
    } else {
      subtitleView.visibility = View.VISIBLE
      subtitleView.text = text
    }
  }
}
