package dralalio.launcher.core

import dralalio.launcher.savesystem.Database

/** The opened database, as the boot tasks hand it to the host. */
class DatabaseHolder(val database: Database)
