/*
 * Checks an email string: null or empty fails, otherwise the whole string must match EmailPattern.
 */
package app.maps

import android.text.TextUtils
import app.base.ComponentBase
import pool.EmailPattern

object EmailValidator : ComponentBase() {
    fun isValidEmail(email: String?): Boolean {
        return !TextUtils.isEmpty(email) &&
                EmailPattern.pattern.matcher(email).matches()
    }
}
