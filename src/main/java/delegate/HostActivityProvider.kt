/*
 * Gives a screen part its host activity and the resources it reads.
 */
package delegate

import android.content.res.Resources
import app.ui.base3.HostActivity

/**
 * Hands out the host activity of a screen part and the resources it reads.
 */
interface HostActivityProvider {

    fun getHostActivity(): HostActivity<*>

    fun getResources(): Resources
}
