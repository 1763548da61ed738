/*
 * Sealed root of WebSocket requests, so each subclass serializes polymorphically under its serial
 * name.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

@Serializable
sealed class WebSocketRequest
