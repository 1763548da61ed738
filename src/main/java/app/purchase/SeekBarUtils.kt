/*
 * Adapts a SeekBar listener to a two-argument callback: user drags send (progress, false),
 * programmatic changes are ignored, and lifting the finger sends (final progress, true).
 */
@file:JvmName("SeekBarUtils")

package app.purchase

import android.widget.SeekBar

fun setProgressListener(bar: SeekBar, listener: BinaryFunction<in Int, in Boolean, Unit>) =
    bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(bar: SeekBar, percent: Int, b: Boolean) {
            if (b) listener.apply2(percent, false)
        }

        override fun onStartTrackingTouch(bar: SeekBar) {}

        override fun onStopTrackingTouch(bar: SeekBar) =
            listener.apply2(bar.progress, true)
    })
