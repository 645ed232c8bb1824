/*
 * Follows the app from the manifest's launcher intent, one Robolectric activity per screen:
 * nextScreen runs the main looper until the screen starts another, save writes what it shows, and
 * that started intent builds the next screen. Everything the launcher reads is set up before the
 * first activity is built.
 */
package start

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import app.data.GtfsDatabaseManager
import app.modules.RunCounter
import hu.hd.jalterix.modul.receiver.LocalServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testutil.awaitMain

/**
 * The app's start, as a user would see it: the server stand-in runs on loopback with the app
 * pointed at it, the manifest's launcher activity starts with the manifest's application, and
 * each screen it opens in turn is followed. Each screen is printed and saved as a PNG under
 * target/screens/ (its view tree as text where it can't be drawn).
 *
 * Not part of the default test run (its name matches no test pattern):
 *   mvn -B test -Dkotlin.compiler.daemon=false -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * The first run is the default; -Dstart.returning=true starts as a returning user, with the
 * sample database installed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        LocalServer.reset()
        val app = RuntimeEnvironment.getApplication()
        // The device has the memory of a phone (Robolectric's reports none free, and the map then
        // declines to start).
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(
            ActivityManager.MemoryInfo().apply { availMem = 2L shl 30; totalMem = 4L shl 30 }
        )
        // An unset property gives null, which toBoolean reads as false, so leaving the flag off
        // takes the first-run path.
        if (System.getProperty("start.returning").toBoolean()) {
            val cached = GtfsDatabaseManager.getCachedGtfsFile()
            cached.parentFile!!.mkdirs()
            // overwrite = true replaces a file from an earlier run; without it copyTo throws
            // FileAlreadyExistsException.
            LocalServer.server.database.copyTo(cached, overwrite = true)
            RunCounter.markNotFirstRun()
        }
        val screens = File("target/screens").apply { mkdirs() }

        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var index = 0
        // Five at most, so screens that keep opening one another can't loop forever.
        while (intent != null && index < 5) {
            // A system screen (the permission dialog a screen asks for) has no component here: the
            // app's own screens end there.
            if (intent.component == null) {
                println("then: $intent")
                break
            }
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Taken before saving, so the picture shows the screen after its posted work has run,
            // not its first frame.
            val next = nextScreen(activity)
            // Zero-padded so the files sort in screen order: index 3 of HomeActivity gives
            // 03-HomeActivity.
            val name = "%02d-%s".format(index, type.simpleName)
            println("screen $index: ${type.name}")
            save(activity.window.decorView, File(screens, name))
            intent = next
            index++
        }
    }

    /** Runs the screen's posted work (the splash screen waits up to 199 ms) until it opens another. */
    private fun nextScreen(activity: Activity): Intent? {
        // awaitMain throws an AssertionError when nothing is started within its 200 tries;
        // runCatching catches it, and the null returned below ends the walk.
        runCatching { awaitMain { shadowOf(activity).peekNextStartedActivity() != null } }
        // Unlike the peek, this removes the intent it returns.
        return shadowOf(activity).nextStartedActivity
    }

    /** The view drawn to [file].png, or its view tree to [file].txt where it can't be drawn. */
    private fun save(root: View, file: File) {
        val drawn = runCatching {
            // createBitmap throws for a zero width or height; that, or any failure in drawing or
            // writing, leads to the text tree.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(file.path + ".png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        if (drawn.isFailure) {
            File(file.path + ".txt").writeText(tree(root, ""))
        }
    }

    private fun tree(view: View, indent: String): String = buildString {
        // A generated id has no resource entry, so getResourceEntryName throws and the view is
        // listed by its class only.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        append(indent).append(view.javaClass.simpleName).append(id?.let { " #$it" } ?: "").append('\n')
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) append(tree(view.getChildAt(i), "$indent  "))
        }
    }
}
