/*
 * Test helpers: starts the movie API stand-in (stubs/movie_api.py) on the port that config.json
 * names when nothing answers there, runs the main looper until a condition holds, and resets the
 * share-to-unlock and notification prompt stores that outlive one test's application.
 */
package com.ixleno.boxmovie

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.Socket
import java.time.Duration

object TestSupport {
    private const val PORT = 8089

    fun startStubServer() {
        if (answers()) return
        val process = ProcessBuilder("python3", "stubs/movie_api.py", PORT.toString())
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        repeat(100) { if (answers()) return; Thread.sleep(100) }
        error("movie API stand-in did not start")
    }

    private fun answers() = try { Socket("127.0.0.1", PORT).close(); true } catch (e: Exception) { false }

    /** Runs the main looper (and its delayed tasks up to [advance]) until [condition] holds. */
    fun waitFor(advance: Duration = Duration.ZERO, condition: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(200) {
            looper.idleFor(advance)
            if (condition()) return
            Thread.sleep(50)
        }
        error("condition not met")
    }

    /** Opens a fresh share-to-unlock store with the app opened [opens] times. */
    fun resetShareUnlock(opens: Int) {
        val prefs = ShareUnlockManager::class.java.getDeclaredField("prefs").apply { isAccessible = true }
        prefs.set(ShareUnlockManager, null)
        ShareUnlockManager.initialize(RuntimeEnvironment.getApplication())
        // The app's own start may already have counted an open in the same file.
        (prefs.get(ShareUnlockManager) as android.content.SharedPreferences).edit().clear().commit()
        repeat(opens) { ShareUnlockManager.incrementAppOpenCount() }
    }

    /** Opens a fresh notification prompt store, with the user [subscribed] or not. */
    fun resetNotificationPrompt(subscribed: Boolean) {
        NotificationPromptManager::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(NotificationPromptManager, null)
        NotificationPromptManager.initialize(RuntimeEnvironment.getApplication())
        if (subscribed) NotificationPromptManager.setSubscribed()
    }

    /** Lays the list out tall enough for every item and returns its item views. */
    fun items(list: RecyclerView): List<android.view.View> {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun titles(list: RecyclerView): List<String> =
        items(list).map { it.findViewById<android.widget.TextView>(R.id.movie_title).text.toString() }

    /** Drains the activities that [activity] started and returns the one of [target], if any. */
    fun started(activity: android.app.Activity, target: Class<*>): android.content.Intent? {
        val shadow = shadowOf(activity)
        while (true) {
            val intent = shadow.nextStartedActivity ?: return null
            if (intent.component?.className == target.name) return intent
        }
    }

    fun <T : android.app.Activity> launch(type: Class<T>, extras: android.content.Intent.() -> Unit = {}): T =
        org.robolectric.Robolectric.buildActivity(
            type, android.content.Intent(RuntimeEnvironment.getApplication(), type).apply(extras)
        ).setup().get()
}
