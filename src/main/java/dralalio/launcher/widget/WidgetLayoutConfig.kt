package dralalio.launcher.widget

import android.content.Context
import dralalio.launcher.R

/** Layout measures of the widgets on the home list. */
class WidgetLayoutConfig(context: Context) {

    /** Horizontal space (px) a widget row keeps free besides its margins; ResizableWidget takes it off the width. */
    val spacing: Int = context.resources.getDimensionPixelSize(R.dimen.widget_horizontal_spacing)
}
