package dralalio.launcher.stream

/** The cached feed posts and their vote options; PostDaoImpl is its Room implementation. */
interface PostDao {
    fun insert(post: PostEntity)
    fun insertVoteOptions(options: List<VoteOptionEntity>)
    fun getPosts(ids: List<Int>): List<PostEntity>
    fun getVotes(postId: Int): List<VoteOptionEntity>

    /**
     * Brings the cache up to the server's current post list [ids]: posts it no longer lists are dropped, their vote
     * options with them (foreign key, on delete cascade).
     */
    fun updateTimestamp(ids: List<Int>)
}
