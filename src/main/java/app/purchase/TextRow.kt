package app.purchase

import androidx.annotation.StringRes
import dralalio.launcher.core.LauncherHost

/** A row of text above a setting's choices: a title and its explanation (view type 13). */
class TextRow(host: LauncherHost, @StringRes private val titleRes: Int, @StringRes private val summaryRes: Int) :
    ScrollItemListener(host, 13) {

    override fun onBindViewHolderInternal(holder: HomeAdapter.BaseViewHolder) {
        (holder as HomeAdapter.TextViewHolder).getTitleView()?.text =
            "${context.getText(titleRes)}\n${context.getText(summaryRes)}"
    }

    override fun isSameItem(other: ScrollItemListener): Boolean =
        other is TextRow && other.titleRes == titleRes && other.summaryRes == summaryRes

    override fun isContentSame(other: ScrollItemListener): Boolean = isSameItem(other)
}
