package dralalio.launcher.util

typealias Interpolators = ActivityOptionsHelper.Interpolators
