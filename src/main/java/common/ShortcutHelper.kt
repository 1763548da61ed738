package common

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.HomeActivity

/** Gives the dialogs that open over the home screen ([host]'s) the views of the [activity] they attach to. */
class ShortcutHelper(private val host: LauncherHost, private val activity: HomeActivity) {

    /** The item panel (layout menu_reply_panel), added over the home screen the first time a dialog asks for it. */
    private val panelRoot: ViewGroup by lazy {
        val parent = activity.contentRootView
        (LayoutInflater.from(activity).inflate(R.layout.menu_reply_panel, parent, false) as ViewGroup).also {
            parent.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    /** The root of the item panel: it covers the home screen and is invisible while no panel is open. */
    fun getRootView(): ViewGroup = panelRoot

    fun getListContainer(): ViewGroup = panelRoot.findViewById(R.id.list_container)

    fun getPanel(): ViewGroup = panelRoot.findViewById(R.id.panel)

    fun getRecyclerView(): RecyclerView = panelRoot.findViewById(R.id.recycler_view)

    fun getTopShadow(): android.view.View = panelRoot.findViewById(R.id.top_shadow)

    fun getInputField(): EditText = panelRoot.findViewById(R.id.input)
}
