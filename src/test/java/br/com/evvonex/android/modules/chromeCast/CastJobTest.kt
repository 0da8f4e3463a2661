package br.com.evvonex.android.modules.chromeCast

import android.content.pm.PackageManager
import br.com.evvonex.android.specifics.mainActivity.MainActivity
import com.fennobex.chromeCast.ChromeCastModels
import com.google.android.gms.cast.framework.OptionsProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.LocalServerRule
import testing.idleMainLooperUntil

/**
 * Casting a title, followed as far as this host allows: it has neither Google Play services nor a
 * Cast device, so no cast session ever exists.
 */
@RunWith(RobolectricTestRunner::class)
class CastJobTest {
    @get:Rule
    val local = LocalServerRule()

    @Test
    fun castsATitleUpToTheMissingSession() {
        val app = RuntimeEnvironment.getApplication()
        // The Cast framework finds its options through the manifest.
        val optionsProvider = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            .metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")
        assertEquals("CAST_RECEIVER_APP_ID", (Class.forName(optionsProvider!!).newInstance() as OptionsProvider).getCastOptions(app).receiverApplicationId)

        local.signIn("ana@example.com", "senha123")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // What playMainMediaOf does when a cast session exists.
        main.castMainMediaOf(101)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AppChromeCastActivity::class.java.name, intent.component!!.className)
        assertEquals("urn:x-cast:com.fennobex.Looke.cast.extras", intent.getStringExtra("namespace"))

        val cast = Robolectric.buildActivity(AppChromeCastActivity::class.java, intent).setup().get()
        idleMainLooperUntil { cast.titleTxt?.text == "O Farol" }
        val parameters = cast.viewModel.currentChromeCastParameters.value!!
        val media = parameters.playableMedia!!
        val base = System.getProperty("ottvs.baseURL")
        assertEquals(listOf(1001, 101, ChromeCastModels.PlayableMediaViewModel.PlayableMediaType.FILME, "$base/files/stream/sample.mpd", "$base/files/img/portrait.png"),
            listOf(parameters.userId, media.id, media.type, media.streamURL, media.coverImageURL))
        // Without a session the activity stops before the receiver's licence and custom-data
        // messages and the MediaInfo load: it holds no media being cast.
        assertNull(cast.castContext?.sessionManager?.currentCastSession)
        assertNull(cast.currentMedia)
    }
}
