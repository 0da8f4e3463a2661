/*
 * Checks XMLInject, which fills the fields marked @XMLOutlet with the views whose id names match
 * the field names. Holder has a private outlet of its own, a public outlet inherited from Base and
 * an unmarked field. One injection therefore shows that the lookup reaches private and superclass
 * fields and leaves unmarked ones alone. The plain Application config keeps the app's own
 * Application class out of these tests.
 */
package com.fennobex.xmlInjector

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import br.com.evvonex.android.R
import com.fennobex.misc.ConnectionTestActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class XMLInjectTest {
    open class Base {
        @XMLOutlet
        var testBtn: Button? = null
    }

    class Holder : Base() {
        @XMLOutlet
        private var resultsTxt: TextView? = null
        var notAnOutlet: View? = null
        fun results() = resultsTxt
    }

    @Test
    fun bindsOwnPrivateAndInheritedFieldsByIdName() {
        val context = RuntimeEnvironment.getApplication()
        val view = LayoutInflater.from(context).inflate(getLayoutId(context, "activity_connection_test"), null)
        val holder = Holder()

        XMLInject.injectIntoView(holder, view, context)

        // assertSame requires the very view instance from the inflated tree, not an equal one.
        assertSame(view.findViewById<Button>(R.id.testBtn), holder.testBtn)
        assertSame(view.findViewById<TextView>(R.id.resultsTxt), holder.results())
        assertNull(holder.notAnOutlet)
    }

    @Test
    fun activityOutletsAreBoundAfterSetContentView() {
        // ConnectionTestActivity sets a click listener on its testBtn outlet only if it was bound.
        val activity = Robolectric.buildActivity(ConnectionTestActivity::class.java).setup().get()

        assertTrue(activity.findViewById<Button>(R.id.testBtn).hasOnClickListeners())
    }
}
