/*
 * Wraps the filtersedit layout so callers reach its views through typed final fields. Either
 * inflate overload creates the view tree and hands it to bind, and bind can also be called on a
 * tree inflated elsewhere. bind resolves each required child by ID, stops on the first null, and
 * otherwise passes everything to the private constructor. Three radio groups, nine radio buttons
 * and a button are kept side by side, with no link between them held here. The root RelativeLayout
 * is stored twice, as rootView and as filterseditRel.
 */
package eu.fenterex.mtracepc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eu.fenterex.mtracepc.R;

/**
 * The type Filtersedit binding.
 */
public final class FilterseditBinding implements ViewBinding {
  /**
   * Same instance as filterseditRel, since bind passes the cast root for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The Filtersedit fl 1.
   */
  @NonNull
  public final RadioGroup filterseditFl1;

  /**
   * The Filtersedit fl 2.
   */
  @NonNull
  public final RadioGroup filterseditFl2;

  /**
   * The Filtersedit fl 3.
   */
  @NonNull
  public final RadioGroup filterseditFl3;

  /**
   * The Filtersedit isoopt 1.
   */
  @NonNull
  public final RadioButton filterseditIsoopt1;

  /**
   * The Filtersedit isoopt 2.
   */
  @NonNull
  public final RadioButton filterseditIsoopt2;

  /**
   * The Filtersedit isoopt 3.
   */
  @NonNull
  public final RadioButton filterseditIsoopt3;

  /**
   * The Filtersedit lowpopt 1.
   */
  @NonNull
  public final RadioButton filterseditLowpopt1;

  /**
   * The Filtersedit lowpopt 2.
   */
  @NonNull
  public final RadioButton filterseditLowpopt2;

  /**
   * The Filtersedit lowpopt 3.
   */
  @NonNull
  public final RadioButton filterseditLowpopt3;

  /**
   * The Filtersedit powerlopt 1.
   */
  @NonNull
  public final RadioButton filterseditPowerlopt1;

  /**
   * The Filtersedit powerlopt 2.
   */
  @NonNull
  public final RadioButton filterseditPowerlopt2;

  /**
   * The Filtersedit powerlopt 3.
   */
  @NonNull
  public final RadioButton filterseditPowerlopt3;

  /**
   * The Filtersedit rel.
   */
  @NonNull
  public final RelativeLayout filterseditRel;

  /**
   * The Filtersedit setflbtn.
   */
  @NonNull
  public final Button filterseditSetflbtn;

  private FilterseditBinding(@NonNull RelativeLayout rootView, @NonNull RadioGroup filterseditFl1,
      @NonNull RadioGroup filterseditFl2, @NonNull RadioGroup filterseditFl3,
      @NonNull RadioButton filterseditIsoopt1, @NonNull RadioButton filterseditIsoopt2,
      @NonNull RadioButton filterseditIsoopt3, @NonNull RadioButton filterseditLowpopt1,
      @NonNull RadioButton filterseditLowpopt2, @NonNull RadioButton filterseditLowpopt3,
      @NonNull RadioButton filterseditPowerlopt1, @NonNull RadioButton filterseditPowerlopt2,
      @NonNull RadioButton filterseditPowerlopt3, @NonNull RelativeLayout filterseditRel,
      @NonNull Button filterseditSetflbtn) {
    this.rootView = rootView;
    this.filterseditFl1 = filterseditFl1;
    this.filterseditFl2 = filterseditFl2;
    this.filterseditFl3 = filterseditFl3;
    this.filterseditIsoopt1 = filterseditIsoopt1;
    this.filterseditIsoopt2 = filterseditIsoopt2;
    this.filterseditIsoopt3 = filterseditIsoopt3;
    this.filterseditLowpopt1 = filterseditLowpopt1;
    this.filterseditLowpopt2 = filterseditLowpopt2;
    this.filterseditLowpopt3 = filterseditLowpopt3;
    this.filterseditPowerlopt1 = filterseditPowerlopt1;
    this.filterseditPowerlopt2 = filterseditPowerlopt2;
    this.filterseditPowerlopt3 = filterseditPowerlopt3;
    this.filterseditRel = filterseditRel;
    this.filterseditSetflbtn = filterseditSetflbtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate filterseditbinding.
   *
   * @param inflater the inflater
   * @return the filterseditbinding
   */
  @NonNull
  public static FilterseditBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate filterseditbinding.
   *
   * @param inflater   the inflater
   * @param parent     the parent
   * @param attachToParent the attach to parent
   * @return the filterseditbinding
   */
  @NonNull
  public static FilterseditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false: a given parent only supplies layout parameters, and inflate
    // then returns the layout root rather than the parent, which the RelativeLayout cast in bind
    // depends on.
    View root = inflater.inflate(R.layout.filtersedit, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, or this throws
      // NullPointerException before binding starts.
      parent.addView(root);
    }
    // Binding runs after attaching, so a missing view throws with the root already added to the
    // parent.
    return FilterseditBinding.bind(root);
  }

  /**
   * Bind filterseditbinding.
   *
   * @param rootView the root view
   * @return the filterseditbinding
   */
  @NonNull
  public static FilterseditBinding bind(@NonNull View rootView) {
    // Set before every search, so after a break it holds the ID of the view that was not found.
    int id;
    // Labeled block used as the single failure exit: a null lookup breaks to the throw below,
    // while success returns from inside. Lookups run in the order written, so when several views
    // are missing only the first in this order is reported.
    missingId: {
      id = R.id.filtersedit_fl1;
      RadioGroup filterseditFl1 = ViewBindings.findChildViewById(rootView, id);
      if (filterseditFl1 == null) {
        break missingId;
      }

      id = R.id.filtersedit_fl2;
      RadioGroup filterseditFl2 = ViewBindings.findChildViewById(rootView, id);
      if (filterseditFl2 == null) {
        break missingId;
      }

      id = R.id.filtersedit_fl3;
      RadioGroup filterseditFl3 = ViewBindings.findChildViewById(rootView, id);
      if (filterseditFl3 == null) {
        break missingId;
      }

      id = R.id.filtersedit_isoopt1;
      RadioButton filterseditIsoopt1 = ViewBindings.findChildViewById(rootView, id);
      if (filterseditIsoopt1 == null) {
        break missingId;
      }

      id = R.id.filtersedit_isoopt2;
      RadioButton filterseditIsoopt2 = ViewBindings.findChildViewById(rootView, id);
      if (filterseditIsoopt2 == null) {
        break missingId;
      }

      id = R.id.filtersedit_isoopt3;
      RadioButton filterseditIsoopt3 = ViewBindings.findChildViewById(rootView, id);
      if (filterseditIsoopt3 == null) {
        break missingId;
      }

      id = R.id.filtersedit_lowpopt1;
      RadioButton filterseditLowpopt1 = ViewBindings.findChildViewById(rootView, id);
      if (filterseditLowpopt1 == null) {
        break missingId;
      }

      id = R.id.filtersedit_lowpopt2;
      RadioButton filterseditLowpopt2 = ViewBindings.findChildViewById(rootView, id);
      if (filterseditLowpopt2 == null) {
        break missingId;
      }

      id = R.id.filtersedit_lowpopt3;
      RadioButton filterseditLowpopt3 = ViewBindings.findChildViewById(rootView, id);
      if (filterseditLowpopt3 == null) {
        break missingId;
      }

      id = R.id.filtersedit_powerlopt1;
      RadioButton filterseditPowerlopt1 = ViewBindings.findChildViewById(rootView, id);
      if (filterseditPowerlopt1 == null) {
        break missingId;
      }

      id = R.id.filtersedit_powerlopt2;
      RadioButton filterseditPowerlopt2 = ViewBindings.findChildViewById(rootView, id);
      if (filterseditPowerlopt2 == null) {
        break missingId;
      }

      id = R.id.filtersedit_powerlopt3;
      RadioButton filterseditPowerlopt3 = ViewBindings.findChildViewById(rootView, id);
      if (filterseditPowerlopt3 == null) {
        break missingId;
      }

      // The root view itself serves as filterseditRel, with no child lookup. The cast throws
      // ClassCastException if the root is not a RelativeLayout, and because it precedes the button
      // lookup, that exception comes before any report of a missing setflbtn.
      RelativeLayout filterseditRel = (RelativeLayout) rootView;

      id = R.id.filtersedit_setflbtn;
      Button filterseditSetflbtn = ViewBindings.findChildViewById(rootView, id);
      if (filterseditSetflbtn == null) {
        break missingId;
      }

      return new FilterseditBinding((RelativeLayout) rootView, filterseditFl1, filterseditFl2,
          filterseditFl3, filterseditIsoopt1, filterseditIsoopt2, filterseditIsoopt3,
          filterseditLowpopt1, filterseditLowpopt2, filterseditLowpopt3, filterseditPowerlopt1,
          filterseditPowerlopt2, filterseditPowerlopt3, filterseditRel, filterseditSetflbtn);
    }
    // Maps the ID back to a name of the form package:id/entry. For example, if only the third
    // radio group is absent, the first two lookups pass, the break leaves id at
    // R.id.filtersedit_fl3, and the message ends in id/filtersedit_fl3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
