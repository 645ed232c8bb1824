package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import hu.hd.jalterix.R;

/**
 * Binds settings_content. All seven children are required, and the root must be a
 * CoordinatorLayout.
 */
public final class SettingsContentBinding implements ViewBinding {
  private final CoordinatorLayout root;

  public final MaterialTextView title;

  public final LinearLayout firstSection;

  public final LinearLayout secondSection;

  public final AppCompatImageView icon;

  public final MaterialTextView subtitle;

  public final LinearLayout leftPanel;

  public final LinearLayout rightPanel;

  private SettingsContentBinding(CoordinatorLayout root, MaterialTextView title,
      LinearLayout firstSection, LinearLayout secondSection, AppCompatImageView icon,
      MaterialTextView subtitle, LinearLayout leftPanel, LinearLayout rightPanel) {
    this.root = root;
    this.title = title;
    this.firstSection = firstSection;
    this.secondSection = secondSection;
    this.icon = icon;
    this.subtitle = subtitle;
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return root;
  }

  /**
   * Inflates detached with no parent, so the result has to be added to a container by the caller.
   */
  public static SettingsContentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated without attaching and then added manually. This requires a non-null
   * parent whenever attachToParent is true.
   */
  public static SettingsContentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingsContentBinding bind(View rootView) {
    int id;
    missingId: {
      // The title field is found under R.id.sectionTitle.
      id = R.id.sectionTitle;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, R.id.sectionTitle);
      if (title == null) {
        break missingId;
      }

      id = R.id.firstSection;
      LinearLayout firstSection = ViewBindings.findChildViewById(rootView, R.id.firstSection);
      if (firstSection == null) {
        break missingId;
      }

      // secondSection is bound to R.id.content, not to an ID that matches its field name. Layout
      // edits must keep that ID on the second section.
      id = R.id.content;
      LinearLayout secondSection = ViewBindings.findChildViewById(rootView, R.id.content);
      if (secondSection == null) {
        break missingId;
      }

      // The icon and subtitle fields use settings-prefixed IDs, so they are distinct from the
      // same-named fields in other bindings.
      id = R.id.settingsIcon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, R.id.settingsIcon);
      if (icon == null) {
        break missingId;
      }

      id = R.id.settingsSubtitle;
      MaterialTextView subtitle = ViewBindings.findChildViewById(rootView, R.id.settingsSubtitle);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.leftPanel;
      LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, R.id.leftPanel);
      if (leftPanel == null) {
        break missingId;
      }

      id = R.id.rightPanel;
      LinearLayout rightPanel = ViewBindings.findChildViewById(rootView, R.id.rightPanel);
      if (rightPanel == null) {
        break missingId;
      }

      return new SettingsContentBinding((CoordinatorLayout) rootView, title, firstSection,
          secondSection, icon, subtitle, leftPanel, rightPanel);
    }
    // The error reports the first missing ID in lookup order, resolved to its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
