package dralalio.launcher.icon

typealias IconProvider = IconPack
