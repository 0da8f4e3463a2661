/*
 * Drives the app as a user would, in Robolectric tests. launchApp resets per-process state and
 * starts MainActivity. awaitScreen and the menu helpers poll the main looper until the wanted
 * fragment or rows exist, and the type, tap and text helpers act on views by id. Credentials go
 * through the app's preferences file as hex of encrypted bytes, so a test can store them before
 * launchApp and check them after a sign-out.
 */
package br.com.evvonex.android.specifics

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.Application
import br.com.evvonex.android.R
import br.com.evvonex.android.specifics.mainActivity.MainActivity
import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.google.android.material.textfield.TextInputLayout
import kotlinx.serialization.internal.HexConverter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import testing.idleMainLooperUntil

/**
 * What the account tests do as a user: start the app, wait for a screen, type, tap, read toasts,
 * and look at the stored credentials.
 */

/**
 * Starts MainActivity as a launcher does, in a fresh process: no sign-in tried yet, and no
 * AndroidViewModel factory left over (lifecycle keeps one per process, holding the Application of
 * the test that made it, whose credentials are not this test's).
 */
fun launchApp(): MainActivity {
    Application.hasAttemptedLogin = false
    // The field is static, so the receiver given to set is null. Both resets must come before
    // buildActivity, because setup() runs the activity through create, start and resume and would
    // otherwise see the last test's state.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Waits until the screen on top is a [T] with its view, and returns it. */
inline fun <reified T : Fragment> MainActivity.awaitScreen(): T {
    // lastOrNull and the safe cast keep the poll going while the manager is empty, or while its
    // last fragment is another type or has no view yet. Once the poll ends, the unchecked cast
    // below cannot fail.
    idleMainLooperUntil { (supportFragmentManager.fragments.lastOrNull() as? T)?.view != null }
    return supportFragmentManager.fragments.last() as T
}

val MainActivity.topScreen: Fragment? get() = supportFragmentManager.fragments.lastOrNull()

/** Taps the toolbar's user icon. */
fun MainActivity.tapUserIcon() {
    findViewById<View>(R.id.rightButton).performClick()
}

/** Types into an EditText or a TextInputLayout's field. */
fun View.type(id: Int, text: String) {
    // TextInputLayout is checked first because it is a container, not an EditText. Any other view
    // type throws ClassCastException, and a layout without an edit text fails on the !!.
    when (val field = findViewById<View>(id)) {
        is TextInputLayout -> field.editText!!.setText(text)
        else -> (field as EditText).setText(text)
    }
}

fun View.tap(id: Int) {
    findViewById<View>(id).performClick()
}

fun Fragment.type(id: Int, text: String) = requireView().type(id, text)

fun Fragment.tap(id: Int) = requireView().tap(id)

fun Fragment.text(id: Int): String = requireView().findViewById<TextView>(id).text.toString()

/** The rows of the menu a list screen shows (account menu, More tab): their titles. */
fun Fragment.menuTitles(): List<String> {
    val list = requireView().findViewById<RecyclerView>(R.id.recyclerView)
    // childCount counts only the rows attached to the list, so rows that are not laid out are left
    // out of the titles.
    idleMainLooperUntil { list.childCount > 0 }
    return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.accountMenuTextView).text.toString() }
}

/** Taps the menu row titled [title]. */
fun Fragment.tapMenu(title: String) {
    val list = requireView().findViewById<RecyclerView>(R.id.recyclerView)
    // first throws NoSuchElementException when no attached row has exactly this title.
    idleMainLooperUntil { list.childCount > 0 }
    (0 until list.childCount).map { list.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.accountMenuTextView).text.toString() == title }
        .performClick()
}

/** Runs [action], then waits for the toast it shows and returns its text. */
fun toastOf(action: () -> Unit): String {
    // The count is taken before the action, so a toast from an earlier step cannot end the wait.
    // If the action shows several toasts, the newest one's text is returned.
    val shown = ShadowToast.shownToastCount()
    action()
    idleMainLooperUntil { ShadowToast.shownToastCount() > shown }
    return ShadowToast.getTextOfLatestToast().toString()
}

private val credentials get() = RuntimeEnvironment.getApplication().getSharedPreferences("credentials.storage", Context.MODE_PRIVATE)

/** Stores credentials as the app does after a sign-in. */
fun storeCredentials(username: String, password: String) {
    // Each value is stored as hex text of its encrypted bytes, which storedCredentials reverses.
    // commit writes at once, so a launchApp that follows finds the credentials.
    val crypto = EncriptaCrypto()
    credentials.edit()
        .putString("username", crypto.byteArrayToHex(crypto.encrypt(username)))
        .putString("password", crypto.byteArrayToHex(crypto.encrypt(password)))
        .commit()
}

/** The stored username and password, decrypted; null when none are stored. */
fun storedCredentials(): Pair<String, String>? {
    // A missing username and a missing password each mean no credentials.
    val username = credentials.getString("username", null) ?: return null
    val password = credentials.getString("password", null) ?: return null
    val crypto = EncriptaCrypto()
    // The hex is parsed back to bytes before decrypting, and the !! throws if decryption gives
    // null.
    return crypto.decrypt(HexConverter.parseHexBinary(username))!! to crypto.decrypt(HexConverter.parseHexBinary(password))!!
}
