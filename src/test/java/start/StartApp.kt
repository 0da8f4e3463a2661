/*
 * Sets the chosen activity up through its whole lifecycle, then lets four seconds of looper time
 * pass so it can load and lay out. It applies the screen's action, settles again, and draws the
 * decor view into an ARGB bitmap of its laid-out size. The qualifiers give a phone-sized window of
 * 411 by 860 dp, and native graphics mode makes the drawing produce real pixels.
 */
package start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import br.com.evvonex.android.R
import br.com.evvonex.android.leanback.LeanbackMainActivity
import br.com.evvonex.android.specifics.mainActivity.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testing.LocalServerRule
import testing.idleMainLooperFor
import testing.shownTexts
import java.io.File

/**
 * The start: launches the app in Robolectric against the local API server, as a launcher would,
 * lets it reach home, opens the screen named by -Dscreen (home, search, more, signin, detail or
 * tv), saves a PNG of the window under app/target/start/ and prints the texts on screen.
 *
 *     mvn -B -ntp -q test -Dtest=StartApp -Dscreen=home
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
class StartApp {
    @get:Rule
    val local = LocalServerRule()

    @Test
    fun start() {
        val screen = System.getProperty("screen") ?: "home"
        // Only "tv" starts the leanback activity; every other value, unknown ones included, starts
        // MainActivity.
        val activity: Activity = if (screen == "tv") {
            Robolectric.buildActivity(LeanbackMainActivity::class.java).setup().get()
        } else {
            Robolectric.buildActivity(MainActivity::class.java).setup().get()
        }
        settle()

        // home and tv have no branch and are captured as they settled; detail opens media 200
        // through MainActivity's own method.
        when (screen) {
            "search" -> activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.search_bottom_bar_item
            "more" -> activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.more_bottom_bar_item
            "signin" -> activity.findViewById<View>(R.id.rightButton).performClick()
            "detail" -> (activity as MainActivity).showMediaDetail(200)
        }
        settle()

        val root = activity.window.decorView
        // createBitmap throws on a zero width or height, so the window must have been laid out by
        // the first settle.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory of the test run.
        val file = File("target/start/$screen.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality argument has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("Screen '$screen' saved to ${file.absolutePath}")
        shownTexts(root).forEach { println("  $it") }
    }

    /** Runs the main looper while the app loads from the server and lays out. */
    private fun settle() = idleMainLooperFor(4_000)

}
