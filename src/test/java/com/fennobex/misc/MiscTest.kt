package com.fennobex.misc

import android.app.Application
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MiscTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun phoneField() = EditText(context).apply {
        addTextChangedListener(MaskEditUtil.mask(this, "(##) #####-####"))
    }

    private fun EditText.type(keys: String) = keys.forEach { text.append(it) }

    @Test
    fun maskInsertsLiteralsAsDigitsAreTyped() {
        val field = phoneField()

        field.type("119")
        assertEquals("(11) 9", field.text.toString())
        field.type("87654321")
        assertEquals("(11) 98765-4321", field.text.toString())
        field.type("0")
        assertEquals("(11) 98765-4321", field.text.toString())
    }

    @Test
    fun maskFormatsTextSetAtOnceAndUnmaskKeepsTheDigits() {
        val field = phoneField()

        field.setText("(11) 987654321")

        assertEquals("(11) 98765-4321", field.text.toString())
        assertEquals("11987654321", MaskEditUtil.unmask(field.text.toString()))
    }

    @Test
    fun localizedStringReadsTheNamedResourceElseReturnsTheKey() {
        assertEquals("Nova versão disponível", LocalizedString("textVersionLockTitle", context))
        assertEquals("textNoSuchString", LocalizedString("textNoSuchString", context))
        assertEquals("Assistir do início?", LocalizedString("Assistir do início?", context))
    }
}
