/*
 * Shows a details dialog for one item, with its icon, an editable title and two item lists, and
 * places itself vertically from the host's layout metrics. Title editing is wired only on the
 * first focus. A text watcher then swaps the menu and undo buttons by comparing the text with a
 * default title that is looked up on the IO dispatcher. On dismiss, a changed title is handed to
 * RenameDialog, and the exit animation runs before the base dismiss. Layout changes, global layout
 * and scale changes all recompute the vertical position.
 */
package app.purchase

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.DismissibleDialog
import dralalio.launcher.ui.MaxLayout
import dralalio.launcher.util.Interpolators
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ItemDetailsDialog(host: DialogHost, model: ItemDetailsModel): DismissibleDialog<ItemDetailsModel>(host, model, R.layout.dialog_item_details) {
	private val item = model.item
	private val icon = innerView.findViewById<ImageView>(R.id.item_details_icon)
	private val titleInput = innerView.findViewById<EditText>(R.id.item_details_title)
	private val menuButton = innerView.findViewById<View>(R.id.item_details_menu_button)
	private val undoButton = innerView.findViewById<View>(R.id.item_details_title_undo)

	init {
		outerView.findViewById<RecyclerView>(R.id.item_details_home).run {
			adapter = ItemListAdapter(launcherHost, this@ItemDetailsDialog, model, false)
			layoutManager = LinearLayoutManager(context)
		}
		outerView.findViewById<RecyclerView>(R.id.item_details_list).run {
			adapter = ItemListAdapter(launcherHost, this@ItemDetailsDialog, model, true)
			layoutManager = LinearLayoutManager(context)
		}

		outerView.visibility = View.VISIBLE
		innerView.visibility = View.VISIBLE
		(innerView as MaxLayout).maxHeight = launcherHost.layoutMetrics.getMaxDialogHeight()

		// This one flag decides whether the icon opens the editor, whether the title can take
		// focus, and what loadIcon receives.
		val editable = item.isPersistableFlag

		icon.setImageDrawable(item.getIconDrawable())
		if(!item.isLoaded)
			// The drawable set above stays visible until the asynchronous load finishes.
			host.launch { item.loadIcon(icon, this@ItemDetailsDialog, host, editable) }

		if(editable)
			icon.setOnClickListener { openIconEditor() }
		val isShortcut = item is AppShortcut
		// INVISIBLE rather than GONE, so the button keeps its space in the layout.
		menuButton.visibility = if(isShortcut) View.VISIBLE else View.INVISIBLE
		if(isShortcut)
			menuButton.setOnClickListener { (item as ScreenItem).onPrepareOpen(launcherHost, getScreenBounds(it), Interpolators.makeOptions(it)) }

		// Re-centres the dialog whenever its height changes, for example when MaxLayout caps it.
		innerView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
			val lm = launcherHost.layoutMetrics
			(innerView as MaxLayout).y = lm.calcY(model.screenSize.y, (innerView as MaxLayout).height).toFloat()
		}

		titleInput.setText(item.charSequenceTitle)
		titleInput.setTypeface(launcherHost.theme.fonts.getTypeface(true, true))
		titleInput.isClickable = editable
		titleInput.isFocusable = editable
		titleInput.setRawInputType(InputType.TYPE_CLASS_TEXT)
		// Losing focus hides the soft keyboard through the decor view's window token; nothing
		// happens if no decor view exists yet.
		titleInput.setOnFocusChangeListener { _, hasFocus ->
			if(hasFocus) setupTitleEditing()
			else host.activity.window.peekDecorView()?.windowToken?.let { host.inputMethodManager.hideSoftInputFromWindow(it, 0) }
		}
	}

	private var lastChanged = false
	/**
	 * lastChanged caches the last state, so animations start only on a transition; further
	 * keystrokes after the first difference from hintText do nothing.
	 */
	private fun updateButtons() {
		val shouldChange = titleInput.text.toString() != hintText
		if(lastChanged == shouldChange) return
		lastChanged = shouldChange
		if(shouldChange) {
			menuButton.isClickable = false
			undoButton.isClickable = true
			// The menu fades out first, then the undo button fades in and rotates back to 0; the
			// reverse path spins undo to -360, so each swap shows a full turn.
			menuButton.animate().alpha(0f).setDuration(250).setInterpolator(Interpolators.fastOutSlowIn())
					.withEndAction {
						undoButton.animate()
								.setDuration(300)
								.alpha(1f)
								.rotation(0f)
								.setInterpolator(Interpolators.decelerate())
					}
		} else {
			menuButton.isClickable = true
			undoButton.isClickable = false
			undoButton.animate()
					.setDuration(250)
					.alpha(0f)
					.rotation(-360f)
					.setInterpolator(Interpolators.fastOutSlowIn())
					.withEndAction {
						menuButton.animate()
								.alpha(1f)
								.setInterpolator(Interpolators.decelerate())
					}
		}
	}

	private fun openIconEditor() {
		EventLogger.logEvent(launcherHost.context, "details_edit_icon")
		launcherHost.iconPackPicker.showPicker(item as ScreenItem)
	}

	private var hintText = ""
	private var textWatcherAdded = false
	private fun setupTitleEditing() {
		// Focus can be gained many times; the guard keeps a single watcher and a single set of
		// listeners.
		if(textWatcherAdded) return
		textWatcherAdded = true

		titleInput.addTextChangedListener(object: TextWatcher {
			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(s: Editable) {
				updateButtons()
			}
		})
		titleInput.setOnImeActionListener(EditorInfo.IME_ACTION_DONE) { titleInput.clearFocus() }
		undoButton.setOnClickListener {
			titleInput.setText(hintText)
			titleInput.clearFocus()
		}

		// The default title is looked up off the main thread and shown as the hint
		val hintItem = model.item
		// Once the lookup finishes, updateButtons runs again because the text it compares against
		// has changed.
		launch {
			hintText = withContext(Dispatchers.IO) { RenameDialog.lookupHint(launcherHost, hintItem) }
			titleInput.hint = hintText
			updateButtons()
		}
	}

	override fun dismiss() {
		// The title is compared only if editing was ever set up; otherwise no rename is attempted.
		if(textWatcherAdded) {
			val text = titleInput.text.toString()

			if(text != item.charSequenceTitle) {
				// Null is passed when the text is empty or equals the hint, so typing the default
				// name back clears the override.
				val overriddenTitle = text.takeIf { it.isNotEmpty() && it != titleInput.hint }
				RenameDialog(launcherHost, item as ScreenItem, overriddenTitle)
				EventLogger.logEvent(launcherHost.context, "details_rename")
			}
		}

		elasticLayout?.let { Interpolators.animateDismiss(it) }
		// The base dismiss is deferred until the dismiss animator ends.
		dismissAnimator.withEndAction { super.dismiss() }
	}

	override fun onBind() {}

	override fun onGlobalLayout() {
		super.onGlobalLayout()

		val lm = launcherHost.layoutMetrics

		// Position the dialog vertically
		innerView.y = lm.calcY(model.screenSize.y, innerView.height).toFloat()

		// Animate the dialog
		elasticLayout?.let {
			// The dialog starts at 80% scale and fully transparent, pivoting at its horizontal
			// centre and at a y equal to the screen height, before animateShow runs.
			it.scaleX = 0.8f
			it.scaleY = 0.8f
			it.alpha = 0f

			it.pivotX = it.width / 2f
			it.pivotY = model.screenSize.y.toFloat()
			Interpolators.animateShow(it)
		}
	}

	/**
	 * After a density change, the max height and y are recomputed from fresh metrics, and a
	 * relayout applies them.
	 */
	override fun onScaleChanged(densityUtil: DensityUtil) {
		super.onScaleChanged(densityUtil)
		val lm = launcherHost.layoutMetrics
		(innerView as MaxLayout).maxHeight = lm.getMaxDialogHeight()
		(innerView as MaxLayout).y = lm.calcY(model.screenSize.y, (innerView as MaxLayout).height).toFloat()
		innerView.requestLayout()
	}
}
