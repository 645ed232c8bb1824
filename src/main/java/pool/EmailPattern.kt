/*
 * Exposes Android's built-in e-mail address pattern as one shared value.
 */
package pool

import android.util.Patterns
import java.util.regex.Pattern

/**
 * The e-mail address pattern the contact form and the validators check against.
 */
object EmailPattern {
    val pattern: Pattern = Patterns.EMAIL_ADDRESS
}
