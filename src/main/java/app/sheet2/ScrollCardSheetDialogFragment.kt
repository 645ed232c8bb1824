/*
 * Builds a bottom-sheet dialog from the ScrollCardBinding layout: an icon, a headline, two text
 * lines and two clickable views, all filled from overridable resource getters. Subclasses must
 * implement onArgumentsReady, which onCreateView calls with the fragment arguments before any of
 * those getters is read. The badge click goes to onPositiveClick and the footer click to
 * onNegativeClick. Both dismiss the sheet by sliding unless a subclass overrides them. showSheet
 * is the entry point for display and tags the dialog with the class name.
 */
package app.sheet2

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import app.sheet.SheetDialogFragment
import app.ui.base3.BottomSheetStateHolder
import app.ui.binding.ScrollCardBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior

abstract class ScrollCardSheetDialogFragment : SheetDialogFragment<BottomSheetStateHolder<*>, ScrollCardBinding>() {
    /**
     * Default resource ids, read only inside onCreateView; subclasses override the getters to
     * change what the card shows.
     */
    @get:DrawableRes protected open val imageRes = 2131230969
    @get:StringRes protected open val titleRes = 2132017582
    @get:StringRes protected open val negativeTextRes = 2132017583
    @get:StringRes protected open val positiveTextRes = 2132017584
    @get:StringRes protected open val primaryStyleRes = 2132018594
    @get:StringRes protected open val secondaryStyleRes = 2132017590

    protected abstract fun onArgumentsReady(arguments: Bundle)

    /**
     * Run for a badge click; when overriding, call dismissBySlide to keep closing the sheet.
     */
    protected open fun onPositiveClick(view: View) {
        dismissBySlide()
    }

    protected open fun onNegativeClick(view: View) {
        dismissBySlide()
    }

    fun showSheet(manager: FragmentManager?) {
        // The manager must be non-null or this throws; the tag is the upper-cased simple class
        // name, so a subclass named PromoSheet gets the tag "PROMOSHEET".
        super.show(manager!!, this::class.java.simpleName.uppercase())
    }

    override fun setupBottomSheet(bottomSheet: View, behavior: BottomSheetBehavior<*>) {
        super.setupBottomSheet(bottomSheet, behavior)
        // Set after the base setup so this transparent background replaces whatever background the
        // base applied.
        bottomSheet.background = ColorDrawable(Color.TRANSPARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ScrollCardBinding.inflate(inflater, container, false)
        // Called before the resource getters below are read, so overriding getters may depend on
        // state taken from the arguments; requireArguments throws if the fragment has no
        // arguments.
        onArgumentsReady(requireArguments())
        binding.icon.setImageResource(imageRes)
        binding.secondaryText.setTextResource(secondaryStyleRes)
        binding.primaryText.setTextResource(primaryStyleRes)
        binding.headline.text = resources.getString(titleRes)
        binding.badge.setText(positiveTextRes)
        binding.footer.setText(negativeTextRes)
        binding.badge.setOnClickListener(::onPositiveClick)
        binding.footer.setOnClickListener(::onNegativeClick)
        // The binding is filled before this call; the returned view comes from the base
        // implementation.
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
