package com.cyrora.prism.ui.queue

// Gives every item no content type.
object QueueNoItemKey : (Any?) -> Nothing? {
    /**
     * A null content type puts every item in one shared reuse pool.
     */
    override fun invoke(item: Any?): Nothing? = null
}
