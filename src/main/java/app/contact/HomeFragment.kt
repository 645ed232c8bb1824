/*
 * Shows an empty screen inside HomeActivity: it inflates EmptyBinding, passes it to setBinding,
 * and leaves the rest of view creation to the ToastFragment base class.
 */
package app.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.fragment.ToastFragment
import app.ui.binding.EmptyBinding
import hu.hd.jalterix.app.activity.HomeActivity

class HomeFragment : ToastFragment<HomeActivity, EmptyBinding>() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        setBinding(EmptyBinding.inflate(inflater, container, false))
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
