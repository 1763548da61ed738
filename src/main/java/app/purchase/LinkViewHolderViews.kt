package app.purchase

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R

/** The link card's title line ([HomeAdapter.LinkViewHolder]'s `tv_title`), as [TitledIconItem] binds it. */
internal val HomeAdapter.LinkViewHolder.linkSubtitle: TextView
    get() = getLinkSubtitle()!!

/** The link card's image ([HomeAdapter.LinkViewHolder]'s `iv_image`). */
internal val HomeAdapter.LinkViewHolder.linkImage: ImageView
    get() = getLinkImage()!!

/** The link card itself ([HomeAdapter.LinkViewHolder]'s `link_card`), which [TitledIconItem] hides without an icon. */
internal val HomeAdapter.LinkViewHolder.actionView: View
    get() = itemView.findViewById(R.id.link_card)
