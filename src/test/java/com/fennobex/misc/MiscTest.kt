/*
 * Robolectric tests of small helpers: the input mask for a phone field and its unmask, localized
 * string lookup by resource name, and how EfficientImageView scales a large image. A plain
 * Application is configured, so none of the app's own startup runs.
 */
package com.fennobex.misc

import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MiscTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun phoneField() = EditText(context).apply {
        // In the pattern, each # takes one digit and every other character is inserted as a
        // literal.
        addTextChangedListener(MaskEditUtil.mask(this, "(##) #####-####"))
    }

    /**
     * Appends one character at a time, so the mask's watcher runs after every keystroke, as it
     * would while typing.
     */
    private fun EditText.type(keys: String) = keys.forEach { text.append(it) }

    @Test
    fun maskInsertsLiteralsAsDigitsAreTyped() {
        val field = phoneField()

        field.type("119")
        assertEquals("(11) 9", field.text.toString())
        field.type("87654321")
        assertEquals("(11) 98765-4321", field.text.toString())
        // The mask has room for 11 digits, so a twelfth one is dropped and the text stays as it
        // was.
        field.type("0")
        assertEquals("(11) 98765-4321", field.text.toString())
    }

    @Test
    fun maskFormatsTextSetAtOnceAndUnmaskKeepsTheDigits() {
        val field = phoneField()

        // Text set in one step, with only part of the literals, is reformatted into the full
        // pattern.
        field.setText("(11) 987654321")

        assertEquals("(11) 98765-4321", field.text.toString())
        // unmask strips the literals and keeps only the digits.
        assertEquals("11987654321", MaskEditUtil.unmask(field.text.toString()))
    }

    @Test
    fun localizedStringReadsTheNamedResourceElseReturnsTheKey() {
        assertEquals("Nova versão disponível", LocalizedString("textVersionLockTitle", context))
        // A name with no matching string resource comes back unchanged.
        assertEquals("textNoSuchString", LocalizedString("textNoSuchString", context))
        // Plain text that is not a resource name is returned as it is.
        assertEquals("Assistir do início?", LocalizedString("Assistir do início?", context))
    }

    @Test
    fun efficientImageViewScalesALargerImageDownToCoverTheViewKeepingItsShape() {
        val view = EfficientImageView(context, null).apply { layout(0, 0, 200, 200) }
        // Encodes a blank 400×300 PNG in memory.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

        view.setImageByteArray(png)

        val bitmap = (view.drawable as BitmapDrawable).bitmap
        // To cover 200×200, the scale is the larger of 200/400 and 200/300, which is 2/3. That
        // turns 400×300 into about 266.7×200, which rounds to 267×200.
        assertEquals(listOf(267, 200), listOf(bitmap.width, bitmap.height))
    }
}
