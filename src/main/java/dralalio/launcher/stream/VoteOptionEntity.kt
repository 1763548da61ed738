package dralalio.launcher.stream

/** A vote option of a post, as stored in the VoteOption table. */
class VoteOptionEntity(val entityId: Int, val postId: Int, val data: String)
