/*
 * Gives typed access to a FrameLayout-rooted layout holding five VerticalStepperItemView items
 * with their MaterialTextView titles, an extra header text, a MaterialCardView, a LinearLayout and
 * a BaseNestedScrollView. inflate builds the tree and passes the root to bind. bind looks up
 * fourteen children by id and constructs the binding only when all exist. A missing child raises a
 * NullPointerException naming its resource; the root is cast to FrameLayout only at the end, after
 * every lookup succeeded.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.view.scrollview.BaseNestedScrollView;

import moe.feng.common.stepperview.VerticalStepperItemView;

public final class StepperScreenBinding implements ViewBinding {
    /**
     * The only reference to the root; no public field repeats it.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final VerticalStepperItemView customSteppers1;

    @NonNull
    public final MaterialTextView customSteppers1Title;

    @NonNull
    public final VerticalStepperItemView customSteppers2;

    @NonNull
    public final MaterialTextView customSteppers2Title;

    @NonNull
    public final VerticalStepperItemView customSteppers3;

    @NonNull
    public final MaterialTextView customSteppers3Title;

    @NonNull
    public final VerticalStepperItemView customSteppers4;

    @NonNull
    public final MaterialTextView customSteppers4Title;

    /**
     * A separate MaterialTextView beside customSteppers5Title; the two are found under different
     * ids.
     */
    @NonNull
    public final MaterialTextView customSteppers5Header;

    @NonNull
    public final VerticalStepperItemView customSteppers5;

    @NonNull
    public final MaterialTextView customSteppers5Title;

    /**
     * stepCard, stepContent and stepScroll are declared last, but bind looks them up between the
     * stepper items because lookups follow id order.
     */
    @NonNull
    public final MaterialCardView stepCard;

    @NonNull
    public final LinearLayout stepContent;

    @NonNull
    public final BaseNestedScrollView stepScroll;

    /**
     * Only bind calls this constructor, after all fourteen lookups succeed; its parameter order
     * follows the field order, not the lookup order, so edits must keep bind's final call in step.
     */
    private StepperScreenBinding(
            @NonNull FrameLayout rootView,
            @NonNull VerticalStepperItemView customSteppers1,
            @NonNull MaterialTextView customSteppers1Title,
            @NonNull VerticalStepperItemView customSteppers2,
            @NonNull MaterialTextView customSteppers2Title,
            @NonNull VerticalStepperItemView customSteppers3,
            @NonNull MaterialTextView customSteppers3Title,
            @NonNull VerticalStepperItemView customSteppers4,
            @NonNull MaterialTextView customSteppers4Title,
            @NonNull MaterialTextView customSteppers5Header,
            @NonNull VerticalStepperItemView customSteppers5,
            @NonNull MaterialTextView customSteppers5Title,
            @NonNull MaterialCardView stepCard,
            @NonNull LinearLayout stepContent,
            @NonNull BaseNestedScrollView stepScroll) {
        this.rootView = rootView;
        this.customSteppers1 = customSteppers1;
        this.customSteppers1Title = customSteppers1Title;
        this.customSteppers2 = customSteppers2;
        this.customSteppers2Title = customSteppers2Title;
        this.customSteppers3 = customSteppers3;
        this.customSteppers3Title = customSteppers3Title;
        this.customSteppers4 = customSteppers4;
        this.customSteppers4Title = customSteppers4Title;
        this.customSteppers5Header = customSteppers5Header;
        this.customSteppers5 = customSteppers5;
        this.customSteppers5Title = customSteppers5Title;
        this.stepCard = stepCard;
        this.stepContent = stepContent;
        this.stepScroll = stepScroll;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StepperScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached, then attaches only on request; parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(2131558503, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Both entry points share bind's checks.
        return bind(root);
    }

    @NonNull
    public static StepperScreenBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // id is overwritten before each lookup, so a break leaves it naming the view that was
        // missing; if customSteppers2 is absent, the message names that id's resource even when
        // later views are absent too.
        missingId: {
            id = 2131362020;
            // Searches the root's descendants only; the assignment casts the result to
            // VerticalStepperItemView.
            VerticalStepperItemView customSteppers1 = ViewBindings.findChildViewById(rootView, id);
            if (customSteppers1 == null) {
                break missingId;
            }

            id = 2131362021;
            MaterialTextView customSteppers1Title = ViewBindings.findChildViewById(rootView, id);
            if (customSteppers1Title == null) {
                break missingId;
            }

            id = 2131362059;
            VerticalStepperItemView customSteppers2 = ViewBindings.findChildViewById(rootView, id);
            if (customSteppers2 == null) {
                break missingId;
            }

            id = 2131362060;
            MaterialTextView customSteppers2Title = ViewBindings.findChildViewById(rootView, id);
            if (customSteppers2Title == null) {
                break missingId;
            }

            id = 2131362099;
            // The card is checked fifth, between the second stepper's title and the third stepper,
            // because the checks run in ascending id order.
            MaterialCardView stepCard = ViewBindings.findChildViewById(rootView, id);
            if (stepCard == null) {
                break missingId;
            }

            id = 2131362208;
            LinearLayout stepContent = ViewBindings.findChildViewById(rootView, id);
            if (stepContent == null) {
                break missingId;
            }

            id = 2131362235;
            VerticalStepperItemView customSteppers3 = ViewBindings.findChildViewById(rootView, id);
            if (customSteppers3 == null) {
                break missingId;
            }

            id = 2131362236;
            MaterialTextView customSteppers3Title = ViewBindings.findChildViewById(rootView, id);
            if (customSteppers3Title == null) {
                break missingId;
            }

            id = 2131362408;
            // The scroll view is a descendant, not the root, and is found like any other child.
            BaseNestedScrollView stepScroll = ViewBindings.findChildViewById(rootView, id);
            if (stepScroll == null) {
                break missingId;
            }

            id = 2131362460;
            VerticalStepperItemView customSteppers4 = ViewBindings.findChildViewById(rootView, id);
            if (customSteppers4 == null) {
                break missingId;
            }

            id = 2131362461;
            MaterialTextView customSteppers4Title = ViewBindings.findChildViewById(rootView, id);
            if (customSteppers4Title == null) {
                break missingId;
            }

            // The last three ids are checked after all others, so a missing customSteppers5 view
            // is reported only when every earlier view exists.
            id = 2131362804;
            MaterialTextView customSteppers5Header = ViewBindings.findChildViewById(rootView, id);
            if (customSteppers5Header == null) {
                break missingId;
            }

            id = 2131362805;
            VerticalStepperItemView customSteppers5 = ViewBindings.findChildViewById(rootView, id);
            if (customSteppers5 == null) {
                break missingId;
            }

            id = 2131362806;
            MaterialTextView customSteppers5Title = ViewBindings.findChildViewById(rootView, id);
            if (customSteppers5Title == null) {
                break missingId;
            }

            // Only reached when all checks passed; casting the root here means a non-FrameLayout
            // root fails with ClassCastException, not a missing-view error.
            return new StepperScreenBinding((FrameLayout) rootView, customSteppers1, customSteppers1Title, customSteppers2, customSteppers2Title, customSteppers3, customSteppers3Title, customSteppers4, customSteppers4Title, customSteppers5Header, customSteppers5, customSteppers5Title, stepCard, stepContent, stepScroll);
        }
        // getResourceName turns the id into its package:type/entry name and throws
        // Resources.NotFoundException for an unknown id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
