/*
 * Checks e-mail validation on valid, incomplete, empty and null input, and checks how byte counts
 * are turned into text.
 */
package app.maps

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ValidatorsTest {
    @Test
    fun emailValidatorAcceptsAddressesOnly() {
        assertTrue(EmailValidator.isValidEmail("info@example.com"))
        assertFalse(EmailValidator.isValidEmail("info@"))
        assertFalse(EmailValidator.isValidEmail(""))
        assertFalse(EmailValidator.isValidEmail(null))
    }

    @Test
    fun byteFormatterUsesTheLargestWholeUnit() {
        // 1,572,864 bytes is 1.5 × 1,048,576, yet the text reads "1 MB": only the whole number of
        // the largest unit is kept.
        assertEquals("1 MB", ByteFormatter.convertBytesToText(1_572_864))
        // 1023 stays in bytes, 2048 becomes 2 KB, and a negative count stays in bytes with its
        // sign.
        assertEquals("1023 bytes", ByteFormatter.formatFileSize(1023))
        assertEquals("2 KB", ByteFormatter.formatFileSize(2048))
        assertEquals("-5 bytes", ByteFormatter.formatFileSize(-5))
    }
}
