/*
 * Forwards a list of strings to restoreOrder on the model's queue.
 */
package com.cyrora.prism.ui.show

suspend fun restoreQueueOrder(
    model: ShowViewModel,
    before: List<String>,
) {
    model.queue.restoreOrder(before)
}
