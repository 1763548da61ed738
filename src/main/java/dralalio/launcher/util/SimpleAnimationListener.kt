package dralalio.launcher.util

typealias SimpleAnimationListener = AnimationEndListener
