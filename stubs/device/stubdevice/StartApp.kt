// Plays the device's part: starts the stand-in API server, installs the app with the permissions its
// manifest asks for, launches SplashscreenActivity as a launcher would, follows each activity it starts
// (the login screen next), then prints the screen shown and saves a picture of it to target/screen.png.
// Run with: mvn -q test -Pstart (its name keeps it out of the normal test run).
package stubdevice

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.application.syntera.ui.SplashscreenActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        stubserver.ApiServer.startDefault()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*(info.requestedPermissions ?: emptyArray()))

        val looper = shadowOf(Looper.getMainLooper())
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(app, SplashscreenActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        var shown: Activity? = null
        var error: Throwable? = null
        try {
            while (intent != null) { // each started activity, until one starts no other within 10 s
                val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                val activity = Robolectric.buildActivity(cls, intent).setup().get()
                shown = activity
                intent = null
                for (i in 0 until 100) {
                    Thread.sleep(20) // lets background work (network) finish
                    looper.idleFor(Duration.ofMillis(100))
                    intent = shadowOf(activity).nextStartedActivity ?: continue
                    break
                }
            }
        } catch (t: Throwable) {
            error = t
            t.printStackTrace()
        }
        val activity = shown ?: throw error!!
        looper.idle()
        println("Screen: ${activity.javaClass.simpleName}")
        val root = activity.window.decorView
        texts(root).forEach { println("  $it") }
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val png = File("target/screen.png")
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${png.absolutePath} (${bmp.width}x${bmp.height})")
        if (error != null) throw error
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.ifBlank { null } ?: v.hint?.let { "[$it]" })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
