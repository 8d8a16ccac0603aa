/*
 * Stores the watch history on the device, newest first. Watching a title again replaces its
 * entry, so each movie or show stands once, with the episode last played.
 */
package com.ixleno.boxmovie.data.local

class WatchHistoryManager(context: android.content.Context) {
    private val store = JsonListStore(context, "watch_history")

    fun getHistory(): List<WatchHistoryItem> =
        store.read<WatchHistoryItem>(KEY).sortedByDescending { it.watchedAt }

    fun getCompletedHistory() = getHistory().filter { it.isCompleted }

    fun getNotCompletedHistory() = getHistory().filterNot { it.isCompleted }

    fun addToHistory(item: WatchHistoryItem) {
        store.write(KEY, listOf(item) + getHistory().filterNot { it.sameTitle(item.id, item.mediaType) })
    }

    fun markCompleted(id: Int, mediaType: String, completed: Boolean) {
        store.write(KEY, getHistory().map {
            if (it.sameTitle(id, mediaType)) it.copy(isCompleted = completed) else it
        })
    }

    private fun WatchHistoryItem.sameTitle(id: Int, mediaType: String) =
        this.id == id && this.mediaType == mediaType

    private companion object {
        const val KEY = "items"
    }
}
