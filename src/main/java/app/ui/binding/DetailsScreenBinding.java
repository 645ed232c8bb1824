/*
 * Holds typed references to every required view in one scrollable screen layout whose root is an
 * SBLNestedScrollView. inflate builds the view tree from a layout resource and passes its root to
 * bind. bind looks up thirty-one child views by id and wraps one of them in a nested
 * NativeAdDetailBinding. It calls the private constructor only when all are found, so every
 * looked-up view in a constructed binding is non-null. A missing child ends bind with a
 * NullPointerException naming the resource, and the root itself also fills one public field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.gw.swipeback.custom.SBLNestedScrollView;

import hu.hd.jalterix.view.gridview.WrappingGridView;
import hu.hd.jalterix.view.scrollview.BaseHorizontalScrollview;
import hu.hd.jalterix.view.textview.CustomEvaporateTextView;

public final class DetailsScreenBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot; it is the same object as sellScrollFrame, since
     * bind passes the root for both.
     */
    @NonNull
    private final SBLNestedScrollView rootView;

    /**
     * Holds a nested binding built from the found child view, not the view itself, so its inner
     * views are reached through this object.
     */
    @NonNull
    public final NativeAdDetailBinding customAdsLayout;

    /**
     * Looked up from the root by its own id, not through the nested binding in customAdsLayout.
     */
    @NonNull
    public final MaterialTextView customAdsTitle;

    /**
     * Not a lookup result: bind casts the root view itself into this field.
     */
    @NonNull
    public final SBLNestedScrollView sellScrollFrame;

    @NonNull
    public final MaterialTextView fourthSubtitle;

    /**
     * A plain GridView, unlike the two WrappingGridView fields; the assignment cast in bind
     * enforces this type.
     */
    @NonNull
    public final GridView fourthGridView;

    @NonNull
    public final ProgressBar fourthProgress;

    @NonNull
    public final CustomEvaporateTextView fourthText1;

    @NonNull
    public final CustomEvaporateTextView fourthText2;

    @NonNull
    public final WrappingGridView headerViewpager;

    @NonNull
    public final AppCompatImageView headerIcon;

    @NonNull
    public final MaterialCardView header;

    @NonNull
    public final CustomEvaporateTextView headerText;

    @NonNull
    public final BaseHorizontalScrollview secondLayout;

    @NonNull
    public final CustomEvaporateTextView secondRecyclerText;

    @NonNull
    public final CustomEvaporateTextView subsubRecyclerHeaderText;

    @NonNull
    public final ProgressBar subsubProgress;

    @NonNull
    public final MaterialTextView subsubSubHeaderText;

    @NonNull
    public final CustomEvaporateTextView subsubRecyclerText;

    @NonNull
    public final MaterialCardView secondaryHeader;

    @NonNull
    public final MaterialTextView sellUpdateText;

    @NonNull
    public final WrappingGridView sellViewpager;

    @NonNull
    public final ProgressBar thirdSmallProgress;

    @NonNull
    public final CustomEvaporateTextView thirdRecyclerHeaderText;

    @NonNull
    public final CustomEvaporateTextView thirdRecyclerText;

    @NonNull
    public final AppCompatImageView detailsSubHeaderIcon;

    /**
     * Like the other public fields it is final, so it keeps pointing at the same view even if that
     * view is later removed from the tree.
     */
    @NonNull
    public final LinearLayout detailsLayout;

    @NonNull
    public final MaterialTextView detailsSubtitle;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final ProgressBar detailsSubtitleProgress;

    @NonNull
    public final CustomEvaporateTextView detailsSubText1;

    @NonNull
    public final CustomEvaporateTextView detailsSubText2;

    @NonNull
    public final MaterialTextView detailsFooter;

    /**
     * Only bind calls this private constructor, after every lookup has succeeded, and it stores
     * the references without further checks; any change to the parameter list must be mirrored in
     * the call at the end of bind.
     */
    private DetailsScreenBinding(
            @NonNull SBLNestedScrollView rootView,
            @NonNull NativeAdDetailBinding customAdsLayout,
            @NonNull MaterialTextView customAdsTitle,
            @NonNull SBLNestedScrollView sellScrollFrame,
            @NonNull MaterialTextView fourthSubtitle,
            @NonNull GridView fourthGridView,
            @NonNull ProgressBar fourthProgress,
            @NonNull CustomEvaporateTextView fourthText1,
            @NonNull CustomEvaporateTextView fourthText2,
            @NonNull WrappingGridView headerViewpager,
            @NonNull AppCompatImageView headerIcon,
            @NonNull MaterialCardView header,
            @NonNull CustomEvaporateTextView headerText,
            @NonNull BaseHorizontalScrollview secondLayout,
            @NonNull CustomEvaporateTextView secondRecyclerText,
            @NonNull CustomEvaporateTextView subsubRecyclerHeaderText,
            @NonNull ProgressBar subsubProgress,
            @NonNull MaterialTextView subsubSubHeaderText,
            @NonNull CustomEvaporateTextView subsubRecyclerText,
            @NonNull MaterialCardView secondaryHeader,
            @NonNull MaterialTextView sellUpdateText,
            @NonNull WrappingGridView sellViewpager,
            @NonNull ProgressBar thirdSmallProgress,
            @NonNull CustomEvaporateTextView thirdRecyclerHeaderText,
            @NonNull CustomEvaporateTextView thirdRecyclerText,
            @NonNull AppCompatImageView detailsSubHeaderIcon,
            @NonNull LinearLayout detailsLayout,
            @NonNull MaterialTextView detailsSubtitle,
            @NonNull AppCompatImageView icon,
            @NonNull ProgressBar detailsSubtitleProgress,
            @NonNull CustomEvaporateTextView detailsSubText1,
            @NonNull CustomEvaporateTextView detailsSubText2,
            @NonNull MaterialTextView detailsFooter) {
        this.rootView = rootView;
        this.customAdsLayout = customAdsLayout;
        this.customAdsTitle = customAdsTitle;
        this.sellScrollFrame = sellScrollFrame;
        this.fourthSubtitle = fourthSubtitle;
        this.fourthGridView = fourthGridView;
        this.fourthProgress = fourthProgress;
        this.fourthText1 = fourthText1;
        this.fourthText2 = fourthText2;
        this.headerViewpager = headerViewpager;
        this.headerIcon = headerIcon;
        this.header = header;
        this.headerText = headerText;
        this.secondLayout = secondLayout;
        this.secondRecyclerText = secondRecyclerText;
        this.subsubRecyclerHeaderText = subsubRecyclerHeaderText;
        this.subsubProgress = subsubProgress;
        this.subsubSubHeaderText = subsubSubHeaderText;
        this.subsubRecyclerText = subsubRecyclerText;
        this.secondaryHeader = secondaryHeader;
        this.sellUpdateText = sellUpdateText;
        this.sellViewpager = sellViewpager;
        this.thirdSmallProgress = thirdSmallProgress;
        this.thirdRecyclerHeaderText = thirdRecyclerHeaderText;
        this.thirdRecyclerText = thirdRecyclerText;
        this.detailsSubHeaderIcon = detailsSubHeaderIcon;
        this.detailsLayout = detailsLayout;
        this.detailsSubtitle = detailsSubtitle;
        this.icon = icon;
        this.detailsSubtitleProgress = detailsSubtitleProgress;
        this.detailsSubText1 = detailsSubText1;
        this.detailsSubText2 = detailsSubText2;
        this.detailsFooter = detailsFooter;
    }

    /**
     * Returns the SBLNestedScrollView root, narrowing the View type declared by ViewBinding.
     */
    @Override
    @NonNull
    public SBLNestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DetailsScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated detached so the parent can provide layout parameters;
        // attaching happens separately, which requires a non-null parent when attachToParent is
        // true.
        View root = inflater.inflate(2131558500, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding goes through bind, so inflated and externally supplied roots face the same
        // required-view checks.
        return bind(root);
    }

    @NonNull
    public static DetailsScreenBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // The labeled block lets every failed check jump to the shared error code below: id is
        // updated before each lookup, so at the break it still names the view that was missing.
        // For example, if the lookup for fourthSubtitle returns null, id still holds the value
        // assigned right before that lookup.
        missingId: {
            id = 2131361880;
            // findChildViewById searches the root's children and their descendants, not the root
            // itself, and returns null when no match exists.
            View customAdsLayout = ViewBindings.findChildViewById(rootView, id);
            if (customAdsLayout == null) {
                break missingId;
            }
            // Only reached with a non-null view; the nested bind call builds the binding stored in
            // customAdsLayout, and any exception it throws propagates out of this method
            // unchanged.
            NativeAdDetailBinding binding_customAdsLayout = NativeAdDetailBinding.bind(customAdsLayout);

            id = 2131361892;
            MaterialTextView customAdsTitle = ViewBindings.findChildViewById(rootView, id);
            if (customAdsTitle == null) {
                break missingId;
            }

            // The root doubles as this field; the cast runs after the first two lookups, so a root
            // of another type fails with ClassCastException only if those two views exist.
            SBLNestedScrollView sellScrollFrame = (SBLNestedScrollView) rootView;

            id = 2131362348;
            // Lookups run in ascending id order, and only the first missing view in that order is
            // reported, even when several are absent.
            MaterialTextView fourthSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (fourthSubtitle == null) {
                break missingId;
            }

            id = 2131362349;
            // The generic return type is cast to the declared variable type at this assignment, so
            // a view with this id but another class fails with ClassCastException rather than a
            // missing-view error.
            GridView fourthGridView = ViewBindings.findChildViewById(rootView, id);
            if (fourthGridView == null) {
                break missingId;
            }

            id = 2131362350;
            ProgressBar fourthProgress = ViewBindings.findChildViewById(rootView, id);
            // A failed check skips every later lookup, so views after a missing one are never
            // searched.
            if (fourthProgress == null) {
                break missingId;
            }

            id = 2131362351;
            CustomEvaporateTextView fourthText1 = ViewBindings.findChildViewById(rootView, id);
            if (fourthText1 == null) {
                break missingId;
            }

            id = 2131362352;
            CustomEvaporateTextView fourthText2 = ViewBindings.findChildViewById(rootView, id);
            if (fourthText2 == null) {
                break missingId;
            }

            id = 2131362360;
            WrappingGridView headerViewpager = ViewBindings.findChildViewById(rootView, id);
            if (headerViewpager == null) {
                break missingId;
            }

            id = 2131362361;
            AppCompatImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
            if (headerIcon == null) {
                break missingId;
            }

            id = 2131362362;
            MaterialCardView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = 2131362363;
            CustomEvaporateTextView headerText = ViewBindings.findChildViewById(rootView, id);
            if (headerText == null) {
                break missingId;
            }

            id = 2131362364;
            BaseHorizontalScrollview secondLayout = ViewBindings.findChildViewById(rootView, id);
            if (secondLayout == null) {
                break missingId;
            }

            id = 2131362365;
            CustomEvaporateTextView secondRecyclerText = ViewBindings.findChildViewById(rootView, id);
            if (secondRecyclerText == null) {
                break missingId;
            }

            id = 2131362410;
            CustomEvaporateTextView subsubRecyclerHeaderText = ViewBindings.findChildViewById(rootView, id);
            if (subsubRecyclerHeaderText == null) {
                break missingId;
            }

            id = 2131362411;
            ProgressBar subsubProgress = ViewBindings.findChildViewById(rootView, id);
            if (subsubProgress == null) {
                break missingId;
            }

            id = 2131362412;
            MaterialTextView subsubSubHeaderText = ViewBindings.findChildViewById(rootView, id);
            if (subsubSubHeaderText == null) {
                break missingId;
            }

            id = 2131362413;
            CustomEvaporateTextView subsubRecyclerText = ViewBindings.findChildViewById(rootView, id);
            if (subsubRecyclerText == null) {
                break missingId;
            }

            id = 2131362490;
            MaterialCardView secondaryHeader = ViewBindings.findChildViewById(rootView, id);
            if (secondaryHeader == null) {
                break missingId;
            }

            id = 2131362492;
            MaterialTextView sellUpdateText = ViewBindings.findChildViewById(rootView, id);
            if (sellUpdateText == null) {
                break missingId;
            }

            id = 2131362493;
            WrappingGridView sellViewpager = ViewBindings.findChildViewById(rootView, id);
            if (sellViewpager == null) {
                break missingId;
            }

            id = 2131362494;
            ProgressBar thirdSmallProgress = ViewBindings.findChildViewById(rootView, id);
            if (thirdSmallProgress == null) {
                break missingId;
            }

            id = 2131362495;
            CustomEvaporateTextView thirdRecyclerHeaderText = ViewBindings.findChildViewById(rootView, id);
            if (thirdRecyclerHeaderText == null) {
                break missingId;
            }

            id = 2131362496;
            CustomEvaporateTextView thirdRecyclerText = ViewBindings.findChildViewById(rootView, id);
            if (thirdRecyclerText == null) {
                break missingId;
            }

            // From here the lookups fill the detail fields and icon, one id per view, in the same
            // order as the constructor's final parameters.
            id = 2131362640;
            AppCompatImageView detailsSubHeaderIcon = ViewBindings.findChildViewById(rootView, id);
            if (detailsSubHeaderIcon == null) {
                break missingId;
            }

            id = 2131362641;
            LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
            if (detailsLayout == null) {
                break missingId;
            }

            id = 2131362642;
            MaterialTextView detailsSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (detailsSubtitle == null) {
                break missingId;
            }

            id = 2131362643;
            AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = 2131362644;
            ProgressBar detailsSubtitleProgress = ViewBindings.findChildViewById(rootView, id);
            if (detailsSubtitleProgress == null) {
                break missingId;
            }

            id = 2131362645;
            CustomEvaporateTextView detailsSubText1 = ViewBindings.findChildViewById(rootView, id);
            if (detailsSubText1 == null) {
                break missingId;
            }

            id = 2131362646;
            CustomEvaporateTextView detailsSubText2 = ViewBindings.findChildViewById(rootView, id);
            if (detailsSubText2 == null) {
                break missingId;
            }

            // The last check; passing it means every required view is present.
            id = 2131362647;
            MaterialTextView detailsFooter = ViewBindings.findChildViewById(rootView, id);
            if (detailsFooter == null) {
                break missingId;
            }

            // Reached only when all thirty-one lookups succeeded; the root is cast again for
            // rootView, giving the same object already held in sellScrollFrame.
            return new DetailsScreenBinding((SBLNestedScrollView) rootView, binding_customAdsLayout, customAdsTitle, sellScrollFrame, fourthSubtitle, fourthGridView, fourthProgress, fourthText1, fourthText2, headerViewpager, headerIcon, header, headerText, secondLayout, secondRecyclerText, subsubRecyclerHeaderText, subsubProgress, subsubSubHeaderText, subsubRecyclerText, secondaryHeader, sellUpdateText, sellViewpager, thirdSmallProgress, thirdRecyclerHeaderText, thirdRecyclerText, detailsSubHeaderIcon, detailsLayout, detailsSubtitle, icon, detailsSubtitleProgress, detailsSubText1, detailsSubText2, detailsFooter);
        }
        // Runs only after a break; getResourceName turns the numeric id into its
        // package:type/entry name, and throws Resources.NotFoundException if the id is unknown to
        // these resources.
        String missingId = rootView.getResources().getResourceName(id);
        // The missing view surfaces as a NullPointerException, so no partially bound instance is
        // ever returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
