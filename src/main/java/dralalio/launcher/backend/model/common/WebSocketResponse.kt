package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

/**
 * A message of the feed server; its type (the class discriminator) names the request it answers. The types are
 * registered in [webSocketResponses], which the host's Json carries.
 */
@Serializable
abstract class WebSocketResponse {
    /** An HTTP status code: 200 answered, 400 a malformed request, 404 unknown post. */
    abstract val status: Int
}

/** The feed server's message types, for decoding with `PolymorphicSerializer(WebSocketResponse::class)`. */
val webSocketResponses = SerializersModule {
    polymorphic(WebSocketResponse::class) {
        subclass(GetAllPostIdsResponse::class)
        subclass(GetPostByIdResponse::class)
        subclass(GetVotesForPostResponse::class)
        subclass(VoteResponse::class)
    }
}
