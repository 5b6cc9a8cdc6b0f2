/*
 * Binds the viewsettings layout, a LinearLayout root, to its sorting controls: two radio buttons,
 * their group, a label and a spinner. Both inflate overloads inflate without attaching, add the
 * root to a parent by hand when asked, and then call bind. bind looks up the five children in
 * declaration order and returns a binding only when all are found. Otherwise it throws
 * NullPointerException naming the first missing id.
 */
package eu.fenterex.mtracepc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.fenterex.mtracepc.R;

public final class ViewsettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * viewAsc and viewDesc are bound on their own ids, next to viewGroup. No selection or listener
   * is set here, so which button starts checked comes from the layout or from the caller.
   */
  @NonNull
  public final RadioButton viewAsc;

  @NonNull
  public final RadioButton viewDesc;

  @NonNull
  public final RadioGroup viewGroup;

  @NonNull
  public final TextView viewSort;

  @NonNull
  public final Spinner viewSpinner;

  /**
   * Argument order must match the fields, since viewAsc and viewDesc share a type. Swapping them
   * would compile but invert the ascending and descending controls.
   */
  private ViewsettingsBinding(@NonNull LinearLayout rootView, @NonNull RadioButton viewAsc,
      @NonNull RadioButton viewDesc, @NonNull RadioGroup viewGroup, @NonNull TextView viewSort,
      @NonNull Spinner viewSpinner) {
    this.rootView = rootView;
    this.viewAsc = viewAsc;
    this.viewDesc = viewDesc;
    this.viewGroup = viewGroup;
    this.viewSort = viewSort;
    this.viewSpinner = viewSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewsettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewsettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.viewsettings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewsettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in declaration order. For example, if view_desc and view_spinner are both
      // absent, the error names view_desc, since it is checked second and view_spinner fifth.
      id = R.id.view_asc;
      RadioButton viewAsc = ViewBindings.findChildViewById(rootView, id);
      if (viewAsc == null) {
        break missingId;
      }

      id = R.id.view_desc;
      RadioButton viewDesc = ViewBindings.findChildViewById(rootView, id);
      if (viewDesc == null) {
        break missingId;
      }

      id = R.id.view_group;
      RadioGroup viewGroup = ViewBindings.findChildViewById(rootView, id);
      if (viewGroup == null) {
        break missingId;
      }

      id = R.id.view_sort;
      TextView viewSort = ViewBindings.findChildViewById(rootView, id);
      if (viewSort == null) {
        break missingId;
      }

      id = R.id.view_spinner;
      Spinner viewSpinner = ViewBindings.findChildViewById(rootView, id);
      if (viewSpinner == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. The root is cast only here, so a root that is
      // not a LinearLayout fails with ClassCastException instead of a missing-view error.
      return new ViewsettingsBinding((LinearLayout) rootView, viewAsc, viewDesc, viewGroup,
          viewSort, viewSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
