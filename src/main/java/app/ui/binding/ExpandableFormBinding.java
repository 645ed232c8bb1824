/*
 * Binds a form layout rooted at a LinearLayout. It holds four text inputs, each paired with its
 * TextInputLayout, plus an expandable section with an arrow and details, a scroll view, a submit
 * button and several labels and icons. inflate creates the layout from a fixed resource without
 * attaching it, optionally adds it to the given parent, and then hands the new view to bind. bind
 * finds twenty-three children by ID in a fixed order and fails on the first one that is absent, so
 * an instance exists only when the whole set is present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.view.expandable.ExpandableLayout;
import hu.hd.jalterix.view.scrollview.BaseNestedScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ExpandableFormBinding implements ViewBinding
{
    @NonNull
    public final MaterialTextView caption;
    
    @NonNull
    public final AppCompatImageView clearIcon;
    
    @NonNull
    public final LinearLayout details;
    
    @NonNull
    public final MaterialTextView detailsTitle;
    
    /**
     * Typed as a plain View, so callers get no subtype-specific methods. bind still requires this
     * view, so on any instance returned from bind it is non-null.
     */
    public final View divider;
    
    @NonNull
    public final ExpandableLayout expandable;
    
    @NonNull
    public final AppCompatImageView expandArrow;
    
    @NonNull
    public final FrameLayout frame;
    
    @NonNull
    public final MaterialTextView heading;
    
    @NonNull
    public final AppCompatImageView icon;
    
    @NonNull
    public final MaterialTextView hint;
    
    @NonNull
    public final MaterialButton submitButton;
    
    @NonNull
    public final TextInputEditText quaternaryInput;
    
    /**
     * Assigned from the constructor parameter named textInputLayout, which is the last of the four
     * input-layout parameters; it is the layout paired with quaternaryInput.
     */
    @NonNull
    public final TextInputLayout quaternaryInputLayout;
    
    @NonNull
    public final TextInputEditText primaryInput;
    
    @NonNull
    public final TextInputLayout primaryInputLayout;
    
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final LinearLayout row;
    
    @NonNull
    public final BaseNestedScrollView scrollView;
    
    @NonNull
    public final LinearLayout section;
    
    @NonNull
    public final TextInputEditText secondaryInput;
    
    @NonNull
    public final TextInputLayout secondaryInputLayout;
    
    @NonNull
    public final TextInputEditText tertiaryInput;
    
    @NonNull
    public final TextInputLayout tertiaryInputLayout;
    /**
     * Private, so instances come only from bind. Every value is assigned once, and the parameters
     * follow bind's lookup order rather than the field order. Adding a view therefore means
     * changing the field, this list, the assignment and the call in bind together.
     */
    private ExpandableFormBinding(@NonNull final LinearLayout rootView, @NonNull final MaterialTextView heading, @NonNull final AppCompatImageView icon, @NonNull final TextInputEditText primaryInput, @NonNull final TextInputLayout primaryInputLayout, @NonNull final AppCompatImageView clearIcon, @NonNull final LinearLayout row, @NonNull final TextInputEditText secondaryInput, @NonNull final TextInputLayout secondaryInputLayout, final View divider, @NonNull final FrameLayout frame, @NonNull final TextInputEditText tertiaryInput, @NonNull final TextInputLayout tertiaryInputLayout, @NonNull final BaseNestedScrollView scrollView, @NonNull final LinearLayout section, @NonNull final ExpandableLayout expandable, @NonNull final AppCompatImageView expandArrow, @NonNull final LinearLayout details, @NonNull final MaterialTextView detailsTitle, @NonNull final MaterialButton submitButton, @NonNull final MaterialTextView caption, @NonNull final TextInputEditText quaternaryInput, @NonNull final TextInputLayout textInputLayout, @NonNull final MaterialTextView hint) {
        this.rootView = rootView;
        this.heading = heading;
        this.icon = icon;
        this.primaryInput = primaryInput;
        this.primaryInputLayout = primaryInputLayout;
        this.clearIcon = clearIcon;
        this.row = row;
        this.secondaryInput = secondaryInput;
        this.secondaryInputLayout = secondaryInputLayout;
        this.divider = divider;
        this.frame = frame;
        this.tertiaryInput = tertiaryInput;
        this.tertiaryInputLayout = tertiaryInputLayout;
        this.scrollView = scrollView;
        this.section = section;
        this.expandable = expandable;
        this.expandArrow = expandArrow;
        this.details = details;
        this.detailsTitle = detailsTitle;
        this.submitButton = submitButton;
        this.caption = caption;
        this.quaternaryInput = quaternaryInput;
        this.quaternaryInputLayout = textInputLayout;
        this.hint = hint;
    }
    
    @NonNull
    public static ExpandableFormBinding bind(@NonNull final View rootView) {
        // Each step first stores the ID it is about to look up in id, then searches.
        // ViewBindings.findChildViewById looks through rootView's descendants, so rootView must be
        // a ViewGroup for any lookup to succeed.
        int id = 2131361907;
        final MaterialTextView materialTextView = ViewBindings.findChildViewById(rootView, 2131361907);
        if (materialTextView != null) {
            id = 2131361923;
            final AppCompatImageView appCompatImageView = ViewBindings.findChildViewById(rootView, 2131361923);
            if (appCompatImageView != null) {
                id = 2131361970;
                // Each input and its TextInputLayout are looked up as separate views, the edit
                // text first and then its layout, so either one missing makes bind fail on its
                // own.
                final TextInputEditText textInputEditText = ViewBindings.findChildViewById(rootView, 2131361970);
                if (textInputEditText != null) {
                    id = 2131361971;
                    final TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, 2131361971);
                    if (textInputLayout != null) {
                        id = 2131362005;
                        final AppCompatImageView appCompatImageView2 = ViewBindings.findChildViewById(rootView, 2131362005);
                        if (appCompatImageView2 != null) {
                            id = 2131362027;
                            final LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, 2131362027);
                            if (linearLayout != null) {
                                id = 2131362123;
                                final TextInputEditText textInputEditText2 = ViewBindings.findChildViewById(rootView, 2131362123);
                                if (textInputEditText2 != null) {
                                    id = 2131362124;
                                    final TextInputLayout textInputLayout2 = ViewBindings.findChildViewById(rootView, 2131362124);
                                    if (textInputLayout2 != null) {
                                        id = 2131362149;
                                        // The divider is required like every other child; if it is
                                        // missing, bind throws with this ID in the message.
                                        final View divider2 = ViewBindings.findChildViewById(rootView, 2131362149);
                                        if (divider2 != null) {
                                            id = 2131362208;
                                            final FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, 2131362208);
                                            if (frameLayout != null) {
                                                id = 2131362391;
                                                final TextInputEditText textInputEditText3 = ViewBindings.findChildViewById(rootView, 2131362391);
                                                if (textInputEditText3 != null) {
                                                    id = 2131362392;
                                                    final TextInputLayout textInputLayout3 = ViewBindings.findChildViewById(rootView, 2131362392);
                                                    if (textInputLayout3 != null) {
                                                        id = 2131362407;
                                                        final BaseNestedScrollView baseNestedScrollView = ViewBindings.findChildViewById(rootView, 2131362407);
                                                        if (baseNestedScrollView != null) {
                                                            id = 2131362473;
                                                            final LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, 2131362473);
                                                            if (linearLayout2 != null) {
                                                                id = 2131362474;
                                                                // The expandable section and its arrow, details
                                                                // container and details title come from four
                                                                // consecutive lookups, and any one missing stops the
                                                                // whole bind.
                                                                final ExpandableLayout expandableLayout = ViewBindings.findChildViewById(rootView, 2131362474);
                                                                if (expandableLayout != null) {
                                                                    id = 2131362475;
                                                                    final AppCompatImageView appCompatImageView3 = ViewBindings.findChildViewById(rootView, 2131362475);
                                                                    if (appCompatImageView3 != null) {
                                                                        id = 2131362476;
                                                                        final LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, 2131362476);
                                                                        if (linearLayout3 != null) {
                                                                            id = 2131362477;
                                                                            final MaterialTextView materialTextView2 = ViewBindings.findChildViewById(rootView, 2131362477);
                                                                            if (materialTextView2 != null) {
                                                                                id = 2131362577;
                                                                                final MaterialButton materialButton = ViewBindings.findChildViewById(rootView, 2131362577);
                                                                                if (materialButton != null) {
                                                                                    id = 2131362580;
                                                                                    final MaterialTextView materialTextView3 = ViewBindings.findChildViewById(rootView, 2131362580);
                                                                                    if (materialTextView3 != null) {
                                                                                        id = 2131362677;
                                                                                        final TextInputEditText textInputEditText4 = ViewBindings.findChildViewById(rootView, 2131362677);
                                                                                        if (textInputEditText4 != null) {
                                                                                            id = 2131362678;
                                                                                            final TextInputLayout textInputLayout4 = ViewBindings.findChildViewById(rootView, 2131362678);
                                                                                            if (textInputLayout4 != null) {
                                                                                                id = 2131362725;
                                                                                                final MaterialTextView materialTextView4 = ViewBindings.findChildViewById(rootView, 2131362725);
                                                                                                if (materialTextView4 != null) {
                                                                                                    // All twenty-three lookups have succeeded. rootView
                                                                                                    // is cast to LinearLayout only here, so a root of
                                                                                                    // another type throws ClassCastException instead of
                                                                                                    // the missing-view exception.
                                                                                                    return new ExpandableFormBinding((LinearLayout)rootView, materialTextView, appCompatImageView, textInputEditText, textInputLayout, appCompatImageView2, linearLayout, textInputEditText2, textInputLayout2, divider2, frameLayout, textInputEditText3, textInputLayout3, baseNestedScrollView, linearLayout2, expandableLayout, appCompatImageView3, linearLayout3, materialTextView2, materialButton, materialTextView3, textInputEditText4, textInputLayout4, materialTextView4);
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any nested check fails, with id still holding the ID from the last
        // assignment. For example, if the lookups succeed through the submit button but the next
        // one, for caption, returns null, id was set to the caption's ID just before, and
        // getResourceName renders that ID's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    
    @NonNull
    public static ExpandableFormBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean b) {
        // Passing viewGroup while attachToRoot is false lets the inflater build layout params that
        // match the parent without adding the view, so attaching stays under this method's
        // control.
        final View inflate = layoutInflater.inflate(2131558479, viewGroup, false);
        // When b is true, viewGroup must be non-null because addView is called on it. When b is
        // false, viewGroup may be null and the view is returned detached.
        if (b) {
            viewGroup.addView(inflate);
        }
        // bind runs after any attaching, so a missing child throws only after the view has already
        // been added to the parent.
        return bind(inflate);
    }
    
    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the LinearLayout that was passed to bind; for inflate, this is the view it
        // created.
        return this.rootView;
    }
}
