/*
 * Serializable vote choice pairing an integer id with optional arbitrary JSON data.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.json.JsonElement as Purchase2
import kotlinx.serialization.Serializable

@Serializable
data class VoteOption(val id: Int, val data: Purchase2?)
