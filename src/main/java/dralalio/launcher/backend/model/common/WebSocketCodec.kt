package dralalio.launcher.backend.model.common

import kotlinx.serialization.json.Json

/** The text frame that carries [request] to the feed server: its JSON with the request type as discriminator. */
fun encodeRequest(request: WebSocketRequest, json: Json): String =
    json.encodeToString(WebSocketRequest.serializer(), request)
