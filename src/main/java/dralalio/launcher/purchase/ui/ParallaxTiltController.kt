/*
 * Tilts a view about its X and Y axes from two sources: angle changes from the game rotation
 * sensor and drags on the container. Sensor changes build up in tiltX/tiltY and drag offsets in
 * offsetX/offsetY, and applyRotation turns each summed pair into a rotation. When a drag ends, or
 * the device stays still past a deadline, resetAndSpringBack zeroes all four and starts both
 * springs. It also pauses sensor input until neither spring is running. Calls to registerSensor
 * and unregisterSensor must alternate, since they also obtain and recycle the velocity tracker.
 */
package dralalio.launcher.purchase.ui

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.dynamicanimation.animation.DynamicAnimation
import app.purchase.AnimatedProperty
import app.purchase.ArrayUtils
import app.purchase.DensityUtil
import app.purchase.MathUtils
import app.purchase.SpringAnimation
import app.purchase.SpringForce
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Tilts the target view from the game rotation sensor and from drags on the container,
 * springing back once the device has settled or the drag ends.
 */
class ParallaxTiltController(
    context: Context,
    private val targetView: View,
    private val touchContainer: ViewGroup
) : SensorEventListener, DynamicAnimation.OnAnimationEndListener {
    private var lastSensorTimestamp: Long = 0
    private var offsetX: Float = 0f
    private var offsetY: Float = 0f
    private var sensorRegistered: Boolean = false
    private var sensorPaused: Boolean = false
    private var tiltX: Float = 0f
    private var tiltY: Float = 0f
    private var sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var rotationSensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)
    private val rotationMatrix: FloatArray = FloatArray(9)
    private val angleChange: FloatArray = FloatArray(3)
    private val referenceMatrix: FloatArray = FloatArray(9)
    /**
     * Sensor timestamp in nanoseconds after which a still device springs back; -1 means no
     * movement has been seen since the last reset.
     */
    private var settleDeadline: Long = -1L
    /**
     * Cleared while a finger is down, so that a still device cannot reset the view in the middle
     * of a drag.
     */
    private var canReset: Boolean = true
    private var velocityTracker: VelocityTracker = VelocityTracker.obtain()
    private var springAnimationX: SpringAnimation
    private var springAnimationY: SpringAnimation
    private var maxFlingVelocity: Float

    init {
        // Both animations share this force, so both settle at 0 and each is bounded to ±25
        // degrees.
        val spring = SpringForce(0f).apply {
            dampingRatio = 0.5f
            stiffness = 200f
        }
        springAnimationX = SpringAnimation(targetView, AnimatedProperty.ROTATION_X).apply {
            this.spring = spring
            addEndListener(this@ParallaxTiltController)
            setMinValue(-25f)
            setMaxValue(25f)
        }
        springAnimationY = SpringAnimation(targetView, AnimatedProperty.ROTATION_Y).apply {
            this.spring = spring
            addEndListener(this@ParallaxTiltController)
            setMinValue(-25f)
            setMaxValue(25f)
        }
        var startX = 0f
        var startY = 0f
        var startOffsetY = 0f
        var startOffsetX = 0f
        val density = DensityUtil.getDensity(context)
        maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity.toFloat()
        touchContainer.setOnTouchListener(View.OnTouchListener { view, event ->
            velocityTracker.addMovement(event)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = event.x
                    startY = event.y
                    startOffsetY = offsetY
                    startOffsetX = offsetX
                    springAnimationX.cancel()
                    springAnimationY.cancel()
                    canReset = false
                }

                MotionEvent.ACTION_MOVE -> {
                    // X is negated and both axes are scaled by 0.0025 per pixel, then divided by
                    // density. For example, a 100 px drag to the right at density 2 gives dx =
                    // -0.25 and an offsetX change of -0.125.
                    val dx: Float = (event.x - startX) * -0.0025f
                    val dy: Float = (event.y - startY) * 0.0025f
                    offsetY = startOffsetY + dy / density
                    offsetX = startOffsetX + dx / density
                    applyRotation()
                    return@OnTouchListener true
                }

                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_UP -> {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity)
                    // Pixels per second are mapped with the same sign and scale as the drag, times
                    // 5; 1000 px/s to the right gives velX = -12.5.
                    val velX: Float = velocityTracker.xVelocity * -0.0025f * 5.0f
                    val velY: Float = velocityTracker.yVelocity * 0.0025f * 5.0f
                    resetAndSpringBack(velX, velY)
                    // Set only after the reset, so sensor stillness can trigger resets again.
                    canReset = true
                }

                else -> {}
            }
            return@OnTouchListener true
        })
    }

    /**
     * The summed angle is clamped to ±π/4 and doubled, so sin reaches at most ±1 and the result is
     * at most ±18 degrees. For example, a sum of 0.2 gives sin(0.4) × 18 ≈ 7.0 degrees.
     */
    private fun applyRotation() {
        val maxAngle: Float = Math.PI.toFloat() / 4f
        targetView.rotationX =
            (sin(((MathUtils.clamp(tiltX + offsetY, -maxAngle, maxAngle)) * 2f).toDouble()) * 0.1 * 180.0).toFloat()
        targetView.rotationY =
            (sin(((MathUtils.clamp(tiltY + offsetX, -maxAngle, maxAngle)) * 2f).toDouble()) * 0.1 * 180.0).toFloat()
    }

    private fun resetAndSpringBack(velX: Float, velY: Float) {
        tiltY = 0f
        tiltX = tiltY
        offsetX = tiltX
        offsetY = offsetX
        ArrayUtils.fill(referenceMatrix, 0f)
        // The axes cross here: rotationX is driven by vertical movement, so it takes velY.
        springAnimationX.setStartVelocity(velY)
        springAnimationY.setStartVelocity(velX)
        springAnimationX.start()
        springAnimationY.start()
        settleDeadline = -1L
        // This stays set until onAnimationEnd sees that both springs have stopped.
        sensorPaused = true
    }

    fun registerSensor() {
        if (sensorRegistered) return
        sensorRegistered = true
        rotationSensor?.let {
            // The sampling period is 50000 µs, a requested 20 Hz.
            sensorManager.registerListener(this, it, 50000)
        }
        velocityTracker = VelocityTracker.obtain()
    }

    fun unregisterSensor() {
        if (!sensorRegistered) return
        sensorRegistered = false
        sensorManager.unregisterListener(this)
        velocityTracker.recycle()
    }

    override fun onSensorChanged(sensorEvent: SensorEvent?) {
        if (sensorPaused || sensorEvent == null || sensorEvent.sensor.type != Sensor.TYPE_GAME_ROTATION_VECTOR) return
        SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values)
        SensorManager.getAngleChange(angleChange, rotationMatrix, referenceMatrix)
        // Stores this reading as the reference, so each event yields only the change since the
        // previous one.
        ArrayUtils.copyMatrix(rotationMatrix, referenceMatrix)
        // Angular speed per nanosecond since the previous reading
        val speed: Double =
            hypot(angleChange[1].toDouble(), angleChange[2].toDouble()) / abs(sensorEvent.timestamp - lastSensorTimestamp).toDouble()
        // On the first reading the stored timestamp is 0, so the speed is meaningless; only the
        // timestamp is recorded, and not while angleChange[0] and [1] are both zero.
        if (lastSensorTimestamp == 0L) {
            if (angleChange[0] == 0f && angleChange[1] == 0f) return
            lastSensorTimestamp = sensorEvent.timestamp
            return
        }
        lastSensorTimestamp = sensorEvent.timestamp
        // 2e-10 radians per nanosecond is 0.2 rad/s. A 0.01 rad change over 50 ms is 2e-10 per ns,
        // which is not below the threshold, so it still counts as movement.
        if (speed < 2.0E-10) {
            // Resets only if some movement set a deadline, 100 ms have passed since that movement,
            // and no finger is down.
            if (settleDeadline != -1L && settleDeadline < lastSensorTimestamp && canReset) {
                resetAndSpringBack(0f, 0f)
            }
        } else {
            // 100000000 ns is 100 ms after the latest movement.
            settleDeadline = 100000000 + lastSensorTimestamp
            // getAngleChange fills index 1 with pitch and index 2 with roll; both are subtracted
            // to build up the tilt.
            tiltX -= angleChange[1]
            tiltY -= angleChange[2]
            applyRotation()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onAnimationEnd(
        animation: DynamicAnimation<*>?,
        canceled: Boolean,
        value: Float,
        velocity: Float
    ) {
        // Both springs share this listener, so sensor input resumes only once neither spring is
        // running.
        if (springAnimationY.isRunning || springAnimationX.isRunning) return
        sensorPaused = false
    }

    companion object {
    }
}
