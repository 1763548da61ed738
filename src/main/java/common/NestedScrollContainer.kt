package common

typealias NestedScrollContainer = androidx.constraintlayout.motion.widget.MotionLayout
