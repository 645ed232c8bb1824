/*
 * Dismisses its given snackbar when the view it is attached to is clicked.
 */
package hu.hd.sdk.startalizer.util.ui

import android.view.View

import com.google.android.material.snackbar.Snackbar

class DismissOnClickListener(private val snackbar: Snackbar) : View.OnClickListener {

    override fun onClick(v: View) {
        snackbar.dismiss()
    }
}
