/*
 * Queues RecyclerView add and move requests in pending lists and starts spring animations for them
 * when runPendingAnimations runs. Added items start transparent and shifted by slideDistance.
 * Moved items start offset back to where they were drawn. Both spring to translation 0 and alpha
 * 1. Four lists track each holder as pending or running, and isRunning checks them together with
 * the base animator, so dispatchAnimationsFinished fires only when all are empty. Removals and
 * changes are left to DefaultItemAnimator.
 */
package dralalio.launcher.util

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.purchase.AnimatedProperty
import app.purchase.ListUtils
import app.purchase.createSpringAnimation
import app.purchase.setFinalPosition

/** Item animator that fades and slides added items in and springs moved items into place. */
open class SlideItemAnimator(private val slideDistance: Float): DefaultItemAnimator() {
	/**
	 * Holders accepted by animateAdd whose springs have not started yet.
	 */
	private val pendingAdditions = mutableListOf<ViewHolder>()
	/**
	 * Holders whose add springs are running; each is dropped in its completion callback or by the
	 * end methods.
	 */
	private val additionAnimations = mutableListOf<ViewHolder>()
	private val pendingMoves = mutableListOf<ViewHolder>()
	private val moveAnimations = mutableListOf<ViewHolder>()

	private fun resetViewProperties(view: View) {
		view.alpha = 1.0f
		view.translationX = 0.0f
		view.translationY = 0.0f
	}

	@SuppressLint("RtlHardcoded")
	override fun animateAdd(holder: ViewHolder): Boolean {
		// The view stays hidden and offset until runPendingAnimations; returning true asks
		// RecyclerView to call that method.
		holder.let {
			it.itemView.alpha = 0f
			it.itemView.translationY = slideDistance

			pendingAdditions.add(it)
		}
		return true
	}

	private fun animateAddImpl(holder: ViewHolder) {
		holder.let {
			val animTranslateY = it.itemView.createSpringAnimation(AnimatedProperty.TRANSLATION_Y)
			val animAlpha = it.itemView.createSpringAnimation(AnimatedProperty.ALPHA)
			val animTranslateX = it.itemView.createSpringAnimation(AnimatedProperty.TRANSLATION_X)

			// When finished is true, the view is set to the resting values the springs target.
			Interpolators.awaitShown({ finished ->
				if (finished) {
					resetViewProperties(it.itemView)
				}
				dispatchAddFinished(it)
				dispatchFinishedWhenDone()
				additionAnimations.remove(it)
			}, animTranslateY, animAlpha, animTranslateX)
			// The targets match resetViewProperties, so cancelling or ending the animation leaves
			// the same result as letting it finish.
			animTranslateY.setFinalPosition(0f)
			animAlpha.setFinalPosition(1f)
			animTranslateX.setFinalPosition(0f)

			dispatchAddStarting(it)
			additionAnimations.add(it)
		}
	}

	override fun animateMove(holder: ViewHolder?, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
		return holder?.let {
			val view = it.itemView
			// The offset includes the current translation, so a view caught mid-animation moves on
			// from where it is drawn. Example: fromY 100, translationY -20, toY 200 gives yOffset
			// 80, yDelta 120 and translationY -120, keeping it drawn at 80 before springing down.
			val xOffset = fromX + view.translationX.toInt()
			val yOffset = fromY + view.translationY.toInt()

			// Any earlier animation on this holder is ended first, so its springs and list entries
			// do not compete with the new move.
			endAnimation(it)
			val xDelta = toX - xOffset
			val yDelta = toY - yOffset

			// With no distance to cover, the move is reported finished at once, and false means no
			// pending run is needed for it.
			if (xDelta == 0 && yDelta == 0) {
				dispatchMoveFinished(it)
				return false
			}

			if (xDelta != 0) {
				view.translationX = -xDelta.toFloat()
			}
			if (yDelta != 0) {
				view.translationY = -yDelta.toFloat()
			}

			pendingMoves.add(it)
			true
		} ?: false
	}

	private fun animateMoveImpl(holder: ViewHolder) {
		holder.let {
			val animTranslateY = it.itemView.createSpringAnimation(AnimatedProperty.TRANSLATION_Y)
			val animAlpha = it.itemView.createSpringAnimation(AnimatedProperty.ALPHA)
			val animTranslateX = it.itemView.createSpringAnimation(AnimatedProperty.TRANSLATION_X)

			Interpolators.awaitShown({ finished ->
				if (finished) {
					resetViewProperties(it.itemView)
				}

				dispatchMoveFinished(it)
				dispatchFinishedWhenDone()
				moveAnimations.remove(it)
			}, animTranslateY, animAlpha, animTranslateX)
			animTranslateY.setFinalPosition(0f)
			animAlpha.setFinalPosition(1f)
			animTranslateX.setFinalPosition(0f)

			dispatchMoveStarting(it)
			moveAnimations.add(it)
		}
	}

	/**
	 * Queued holders count as running so the batch is not reported finished before their springs
	 * start.
	 */
	override fun isRunning(): Boolean =
		pendingAdditions.isNotEmpty()
				|| additionAnimations.isNotEmpty()
				|| pendingMoves.isNotEmpty()
				|| moveAnimations.isNotEmpty()
				|| super.isRunning()

	/**
	 * Each list is checked on its own, and the base class then ends any remove or change animation
	 * it owns.
	 */
	override fun endAnimation(item: ViewHolder) {
		if (pendingAdditions.contains(item)) {
			endPendingAdd(item)
		}
		if (additionAnimations.contains(item)) {
			endRunningAdd(item)
		}
		if (pendingMoves.contains(item)) {
			endPendingMove(item)
		}
		if (moveAnimations.contains(item)) {
			endRunningMove(item)
		}

		super.endAnimation(item)
	}

	/**
	 * The dispatchFinished flag only controls removal from the list. endAnimations passes false
	 * because it clears the lists after walking them.
	 */
	private fun endPendingAdd(holder: ViewHolder, dispatchFinished: Boolean = true) {
		holder.let {
			resetViewProperties(it.itemView)
			dispatchAddFinished(it)

			if (dispatchFinished) {
				pendingAdditions.remove(it)
			}
		}
	}

	private fun endRunningAdd(holder: ViewHolder, dispatchFinished: Boolean = true) {
		holder.let {
			resetViewProperties(it.itemView)
			it.itemView.createSpringAnimation(AnimatedProperty.TRANSLATION_Y).cancel()
			it.itemView.createSpringAnimation(AnimatedProperty.ALPHA).cancel()
			it.itemView.createSpringAnimation(AnimatedProperty.TRANSLATION_X).cancel()

			if (dispatchFinished) {
				additionAnimations.remove(it)
			}
		}
	}

	private fun endPendingMove(holder: ViewHolder, dispatchFinished: Boolean = true) {
		holder.let {
			resetViewProperties(it.itemView)
			dispatchMoveFinished(it)

			if (dispatchFinished) {
				pendingMoves.remove(it)
			}
		}
	}

	private fun endRunningMove(holder: ViewHolder, dispatchFinished: Boolean = true) {
		holder.let {
			resetViewProperties(it.itemView)
			it.itemView.createSpringAnimation(AnimatedProperty.TRANSLATION_Y).cancel()
			it.itemView.createSpringAnimation(AnimatedProperty.ALPHA).cancel()
			it.itemView.createSpringAnimation(AnimatedProperty.TRANSLATION_X).cancel()

			if (dispatchFinished) {
				moveAnimations.remove(it)
			}
		}
	}

	override fun runPendingAnimations() {
		super.runPendingAnimations()

		if (pendingAdditions.isNotEmpty()) {
			// Walking from the last index means removeAt never shifts an entry that has not been
			// visited yet.
			for (i in pendingAdditions.lastIndex downTo 0) {
				animateAddImpl(pendingAdditions.removeAt(i))
			}
		}

		if (pendingMoves.isNotEmpty()) {
			for (i in pendingMoves.lastIndex downTo 0) {
				animateMoveImpl(pendingMoves.removeAt(i))
			}
		}
	}

	override fun endAnimations() {
		ListUtils.forEachItem(pendingAdditions) { holder ->
			endPendingAdd(holder, false)
		}
		ListUtils.forEachItem(additionAnimations) { holder ->
			endRunningAdd(holder, false)
		}
		ListUtils.forEachItem(pendingMoves) { holder ->
			endPendingMove(holder, false)
		}
		ListUtils.forEachItem(moveAnimations) { holder ->
			endRunningMove(holder, false)
		}
		pendingAdditions.clear()
		additionAnimations.clear()
		pendingMoves.clear()
		moveAnimations.clear()

		super.endAnimations()
	}

	/**
	 * Called from each spring completion callback, so the batch finish is reported by whichever
	 * animation ends last.
	 */
	private fun dispatchFinishedWhenDone() {
		if (!isRunning()) {
			dispatchAnimationsFinished()
		}
	}
}
