/*
 * Runs the launcher's notification-reply panel. It binds views borrowed from the shortcut helper,
 * opens them with a circular reveal from the model's anchor point, and tears everything down after
 * a fade. The model's selectedNotification drives the reply row. A null value hides the row and
 * stores the typed draft. A non-null value shows the row, restores the draft and attaches this
 * class as the text watcher. Every listener and forever-observer added in init is removed again in
 * onDismissed, and that symmetry must hold when either side changes.
 */
package app.purchase

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogDismissView
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.dialog.DialogPresenter
import dralalio.launcher.notification.NotificationManager
import dralalio.launcher.notification.ReplyAction
import dralalio.launcher.ui.ElasticDragDismissFrameLayout
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.IconHelper
import dralalio.launcher.util.RevealAnimator
import dralalio.launcher.util.SimpleAnimationListener
import dralalio.launcher.notification.DotsController
import dralalio.launcher.notification.PackageUserKey

/**
 * Acts as its own drag, layout, text and notification listener, so each registration passes `this`
 * and the matching removal must pass `this` too.
 */
class NotificationReplyDialog(host: DialogHost, model: ActionsDialogModel) : DialogPresenter<ActionsDialogModel>(host, model), ElasticDragDismissFrameLayout.DragListener, View.OnLayoutChangeListener, TextWatcher, NotificationManager.NotificationManagerListener {
    override val activity: HomeActivity = host as HomeActivity
    private val rootView: View
    private val listContainer: ViewGroup
    private val panel: ViewGroup
    private val dragDismissLayout: ElasticDragDismissFrameLayout
    private val titleView: TextView

    private val recyclerView: RecyclerView
    private val draftStore: ActionStore

    private val topShadow: View
    private val actionButton: View
    private val progressView: View
    private val iconView: View
    private val replyContainer: View
    private val sendIcon: AppCompatImageView
    private val inputField: EditText
    private val closeButton: DialogDismissView

    /**
     * Set on the first onLayoutChange, so the reveal runs only once per dialog.
     */
    private var entered = false
    /**
     * True while the reveal runs. Later layouts then move the panel at once instead of animating
     * it.
     */
    private var animating = false

    /**
     * Kept in fields because each `this::` reference makes a new function object, and
     * removeObserver only detaches the same instance passed to observeForever.
     */
    private val progressCallback: (Boolean) -> Unit = this::setProgressVisible
    private val notificationCallback: (ReplyAction?) -> Unit = this::bindNotification
    private val itemTouchHelper: ItemTouchHelper

    init {
        rootView = activity.shortcutHelper.getRootView()
        listContainer = activity.shortcutHelper.getListContainer()
        panel = activity.shortcutHelper.getPanel()
        dragDismissLayout = rootView.findViewById<ElasticDragDismissFrameLayout>(R.id.dragLayout)
        titleView = rootView.findViewById<TextView>(R.id.title)
        recyclerView = activity.shortcutHelper.getRecyclerView()
        topShadow = activity.shortcutHelper.getTopShadow()
        actionButton = rootView.findViewById<View>(R.id.action_view)
        progressView = rootView.findViewById<View>(R.id.progress_overlay)
        iconView = rootView.findViewById<View>(R.id.icon)
        replyContainer = rootView.findViewById<View>(R.id.reply_container)
        sendIcon = rootView.findViewById<AppCompatImageView>(R.id.send)
        inputField = activity.shortcutHelper.getInputField()
        closeButton = rootView.findViewById<DialogDismissView>(R.id.close_view)
        draftStore = dialogManager.draftStore

        // Sizes the panel to the layout's maximum height before the first layout pass.
        onDensityChanged(dialogManager.dialogLayout)
        dragDismissLayout.addListener(this)

        // observeForever is not tied to a lifecycle, so only the removeObserver in onDismissed
        // detaches it.
        model.selectedNotification.observeForever(notificationCallback)

        val item = model.item
        val dataId = item.dataId
        // The action button appears only when dataId is 0 or 2 and the debug flag is off.
        if ((dataId == 0 || dataId == 2) && !DebugFlags.isEnabled()) {
            actionButton.visibility = View.VISIBLE
            actionButton.setOnClickListener(ClickLauncher(this, item, model))
        } else {
            actionButton.visibility = View.GONE
        }

        rootView.visibility = View.VISIBLE
        titleView.text = item.label
        recyclerView.requestLayout()
        // The list stays invisible until onLayoutChange has a measured height to position the
        // panel and start the reveal.
        listContainer.visibility = View.INVISIBLE
        listContainer.addOnLayoutChangeListener(this)
        recyclerView.adapter = model.actions

        // Stored so onDismissed can detach it after the fade.
        itemTouchHelper = ItemTouchHelper(SwipeCallback(0, 0, model.actions)).apply { attachToRecyclerView(recyclerView) }

        progressView.setOnClickListener(ClickDelegate(model))
        inputField.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEND -> {
                    submitReply(inputField.text)
                    true
                }
                else -> false
            }
        }
        // Empty or null text is ignored inside submitReply, so the icon needs no guard of its own.
        sendIcon.setOnClickListener { submitReply(inputField.getText()) }
        closeButton.setOnClickListener { dismiss() }

        if (FeatureFlags.scrollIndicator) {
            recyclerView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                topShadow.isSelected = recyclerView.canScrollVertically(-1)
            }
        }
        model.loading.observeForever(progressCallback)
        launcher.getNotificationListener().addListener(this)
    }

    override fun onDrag(elasticOffset: Float, elasticOffsetPixels: Float, rawOffset: Float, rawOffsetPixels: Float) {}

    /**
     * Calls dismiss and then resets the elastic layout without animation, so a reused root view
     * starts undragged.
     */
    override fun onDismiss() {
        dismiss()
        dragDismissLayout.reset(false)
    }

    override fun onDismissed() {
        // Unbinding first saves the draft, clears the field and removes the text watcher while the
        // reply row is still bound.
        if (model.selectedNotification.value != null) {
            bindNotification(null)
        }

        // A 100 ms fade. The root is hidden and the adapter and touch helper are detached only
        // when it ends, so rows stay visible during the fade.
        val fade = AlphaAnimation(1f, 0f).apply { duration = 100 }
        rootView.startAnimation(fade)
        fade.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(a: Animation?) {
                rootView.visibility = View.INVISIBLE
                itemTouchHelper.attachToRecyclerView(null)
                recyclerView.adapter = null
                recyclerView.recycledViewPool.clear()
            }
        })
        fade.start()
        // Undoes every registration made in init, in any order, before handing off to super.hide.
        listContainer.removeOnLayoutChangeListener(this)
        actionButton.setOnClickListener(null)
        progressView.setOnClickListener(null)
        sendIcon.setOnClickListener(null)
        dragDismissLayout.removeListener(this)
        inputField.setOnEditorActionListener(null)
        closeButton.setOnClickListener(null)
        model.loading.removeObserver(progressCallback)
        model.selectedNotification.removeObserver(notificationCallback)
        launcher.getNotificationListener().removeListener(this)

        if (FeatureFlags.scrollIndicator) {
            recyclerView.setOnScrollChangeListener(null)
        }
        super.hide()
    }

    fun onRefresh() {
        TODO("Not yet implemented")
    }

    /**
     * Runs on every layout of the list container. The panel's y is recomputed from the anchor
     * relative to the root's screen position. For example, an anchor at screen y 800 with the root
     * at y 100 passes 700 with the list height to computePanelY.
     */
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        rootView.visibility = View.VISIBLE
        val location = IntArray(2)
        val point: Point = model.anchorPoint
        rootView.getLocationOnScreen(location)
        val panelY = dialogManager.dialogLayout.computePanelY(point.y - location[1], listContainer.height)
        if (!entered) {
            // First layout: place the panel and reveal the dialog from the anchor point
            panel.y = panelY.toFloat()
            entered = true
            // The reveal centre is the anchor point converted to root-relative coordinates, the
            // same conversion used for panelY.
            val animator = RevealAnimator.createCircularReveal(rootView, point.x - location[0], point.y - location[1])
            animator.setDuration(300)
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                    // Focus moves to the reply field only after the reveal ends, and only when an
                    // action is pending.
                    if (model.isActionPending) {
                        inputField.requestFocus()
                    }
                }

                override fun onAnimationStart(animation: Animator) {
                    listContainer.visibility = View.VISIBLE
                    animating = true
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            // Posting to the current thread's looper starts the reveal after the current layout
            // pass returns.
            Handler().post { animator.start() }
        } else {
            listContainer.visibility = View.VISIBLE
            val y = panelY.toFloat()
            // Nothing moves when the computed y equals the list container's current y.
            if (y != listContainer.y) {
                if (animating) {
                    // During the reveal, a second animation would compete with it, so the panel
                    // jumps straight to the new position.
                    panel.y = y
                } else {
                    panel.animate().y(y).setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            if (model.isActionPending) {
                                inputField.requestFocus()
                            }
                        }
                    })
                }
            }
        }
    }

    private fun setProgressVisible(loading: Boolean) {
        progressView.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun updateSendButton(enabled: Boolean) {
        IconHelper.setTint(sendIcon, tint(inputField.context, if (enabled) R.attr.colorEnabled else R.attr.colorDisabled))
        sendIcon.isEnabled = enabled
    }

    /**
     * Ignores null or empty text. If no notification is selected, nothing is sent, but the field
     * and stored draft are still cleared.
     */
    private fun submitReply(text: CharSequence?) {
        if (text == null || text.isEmpty()) {
            return
        }
        model.selectedNotification.value?.send(activity, text)
        inputField.setText("")
        dialogManager.draftStore.clear()
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Keeps the send icon's tint and enabled state in step with whether the field has text.
        updateSendButton(!s.isNullOrEmpty())
    }

    /**
     * Reads the height from dialogManager.dialogLayout, not from the layout argument. The panel is
     * re-measured through recyclerView.requestLayout.
     */
    override fun onDensityChanged(layout: DensityUtil) {
        val height = dialogManager.dialogLayout.getMaxHeight()
        val layoutParams = panel.getLayoutParams() as FrameLayout.LayoutParams
        layoutParams.height = height
        panel.setLayoutParams(layoutParams)
        recyclerView.requestLayout()
    }

    override fun onNotificationsUpdated(changes: DotsController.Update) {}

    override fun setNeedsRefresh(appInfo: PackageUserKey, enabled: Boolean) {
        // Matches when the changed package/user key equals the one built from the dialog's item.
        if (appInfo == model.item.notif) {
            model.setSelected(true)
        }
    }

    fun setReplyText(text: CharSequence) {
        inputField.setText(text)
        // Puts the cursor after the inserted text.
        inputField.setSelection(text.length)
    }

    private fun bindNotification(notification: ReplyAction?) {
        // Returns when the row's visibility already matches the argument. Repeat calls therefore
        // never add the text watcher twice. It also means a second non-null notification does not
        // rebind the icon or hint.
        if ((replyContainer.visibility == View.VISIBLE) == (notification != null)) {
            return
        }

        replyContainer.visibility = if (notification != null) View.VISIBLE else View.GONE

        if (notification == null) {
            host.inputMethodManager.hideSoftInputFromWindow(inputField.windowToken, 0)
            // The draft is saved before the field is cleared. The clearing setText still reaches
            // this watcher, which disables the send button, before the watcher is removed.
            draftStore.save(model, inputField.getText().toString())
            inputField.setText("")
            inputField.removeTextChangedListener(this)
            return
        }

        val controller = notification.controller
        val action = notification.action

        val darkText = ThemingManager.isDarkText(activity)
        IconHelper.bindIcon(iconView, applyColor(getDrawableCompat(activity, R.drawable.notification_icon_background)), controller.getIconRes(darkText))
        // Restores the saved draft or an empty string. The watcher is attached only afterwards at
        // the end, so the button state is set explicitly here.
        val draftText: CharSequence = draftStore.draft?.text ?: ""
        inputField.setText(draftText)
        inputField.hint = action.label
        updateSendButton(draftText.isNotEmpty())

        // With a pending action, the field takes focus, the soft keyboard is requested and the
        // cursor goes to the end of the restored draft.
        if (model.isActionPending) {
            inputField.onFocusChangeListener = FocusLogger
            inputField.visibility = View.VISIBLE
            inputField.requestFocus()
            host.inputMethodManager.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT)
            inputField.setSelection(inputField.text.length)
        }

        inputField.addTextChangedListener(this)
    }

    override fun onBind() {
        recyclerView.scrollToPosition(0)
    }

    /**
     * Shorthand accessors. draftStore reads the launcher's action store, and notif builds the
     * PackageUserKey compared in setNeedsRefresh.
     */
    private val DialogManager.draftStore: ActionStore get() = launcher.getActionStore()
    private val DialogHost.inputMethodManager get() = getInputMethodManager()
    private val ScreenItem.notif get() = PackageUserKey(userHandle.packageName, userHandle.userHandle)
    private val HomeActivity.shortcutHelper get() = getShortcutHelper()

    /**
     * The round background of the reply field's icon in a light tone of the selected notification's chip colour
     * (the icon itself takes the full colour: ReplyAction.controller.getIconRes).
     */
    private fun applyColor(background: Drawable?): Drawable? {
        // With no selected notification, the background is returned untinted.
        val controller = model.selectedNotification.value?.controller ?: return background
        // Passes the inverse of the dark-text theme check to the chip colour lookup.
        val color = controller.getChipColor(!ThemingManager.isDarkText(activity))
        // mutate keeps the tint from reaching other users of the same drawable resource. The
        // colour is applied with alpha 0x33 (51 of 255).
        return background?.mutate()?.also { DrawableCompat.setTint(it, ColorUtils.withAlpha(color, 0x33)) }
    }
}
