package dralalio.launcher.backend.model.common

import app.purchase.Purchase2
import kotlinx.serialization.Serializable

@Serializable
internal data class VoteOption(val id: Int, val data: Purchase2?)
