/*
 * A bare activity with the app's theme and a header layout, on which tests show a fragment.
 */
package testutil

import android.os.Bundle
import app.ui.base3.SnackbarScreen
import app.ui.binding.HeaderBinding

/** A plain host screen of the app's own kind, for tests that show a fragment or sheet on one. */
class HostScreen : SnackbarScreen<HeaderBinding>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, which builds the window from the theme.
        setTheme(hu.hd.jalterix.R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setBinding(HeaderBinding.inflate(layoutInflater))
        setContentView(binding.root)
    }
}
