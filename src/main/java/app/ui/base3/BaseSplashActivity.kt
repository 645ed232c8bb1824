/*
 * Splash screen base that joins Toast-based messaging from MessageScreen with Reportable, adding
 * no members.
 */
package app.ui.base3

import android.widget.Toast
import app.ui.messages.Reportable
import androidx.viewbinding.ViewBinding

public abstract class BaseSplashActivity<V : ViewBinding>  : MessageScreen<Toast, V>(),
    Reportable {
}
